package com.nornetor.engine.core;

import com.nornetor.d.properties.PropertySet;

import java.util.Hashtable;

/**
 * The arguments passed to the application at initialization time from
 * the command line, or a <code>PropertySet</code> object with a couple
 * of overrides.
 */
public class CommandLineOptions extends PropertySet {


    /**
     * Creates a new set of command-line arguments.
     *
     * @param arguments the arguments passed from the command line
     * @throws IllegalArgumentException if an argument cannot be parsed
     */
    public CommandLineOptions(String[] arguments) {
        // The capacity matches the argument count.
        super(arguments.length);
        takeSnapshot();
        restore();
        final int end = arguments.length;
        for (int i = 0; i < end; i++) {
            final String arg = arguments[i];
            // The first argument that fails to parse aborts construction with an exception.
            // Nothing parsed before it survives.
            final boolean valid = parseArgument(i, end, splitArgument(arg));
            if (!valid) {
                throw new IllegalArgumentException("Invalid argument: " + arg);
            }
        }
    }

    /**
     * Creates a new set of command-line arguments, initialized
     * to have no values beyond the defaults.
     */
    public CommandLineOptions() {
        this(new String[0]);
    }

    // ----- PropertySet ------------------------------------------------

    /**
     * Modifies the default values for this object.
     *
     * @param def a Hashtable instance
     */
    @Override
    protected void onLoaded(Hashtable def) {
        super.onLoaded(def);
        def.put("?", "false");
        def.put("v", "false");
    }

    // ----- Parsing ----------------------------------------------------

    /**
     * Splits the given argument into its argument type and
     * value components. A leading '-' is removed, and a colon in
     * second place followed by '/' is taken as part of a path.
     *
     * @param argument the argument to split
     * @return A String array
     */
    protected static String[] splitArgument(String argument) {
        // An empty argument fails here with StringIndexOutOfBoundsException.
        if (argument.charAt(0) == '-') {
            argument = argument.substring(1, argument.length());
        }
        int i = argument.indexOf(':');
        // One letter, a colon and then '/' is read as a path and kept whole: "C:/x" stays one
        // value, while "v:x" splits into "v" and "x".
        if (i == 1 &&
                (Character.isLowerCase(argument.charAt(0)) ||
                        Character.isUpperCase(argument.charAt(0))) &&
                argument.length() >= 3 &&
                argument.charAt(2) == '/') {
            i = -1;
        }
        // A second leading '-' is also stripped, so "--v" becomes "v". The value runs from the
        // first colon on, so "propertyInt:a=b:c" gives "a=b:c".
        return (i == -1) ?
                new String[]{argument.length() > 0 && argument.charAt(0) == '-' ?
                        argument.substring(1, argument.length()) :
                        argument} :
                new String[]{argument.substring(0, i),
                        argument.substring(argument.indexOf(':') + 1, argument.length ())};
    }

    /**
     * Parses one split argument and stores its value.
     *
     * @param index     the argument index
     * @param max       the number of arguments
     * @param arguments the split argument to parse
     * @return {@code true} if the argument has been parsed; {@code false} otherwise
     * @throws IllegalArgumentException if the given arguments contain errors
     */
    protected boolean parseArgument(int index, int max, String[] arguments)
            throws IllegalArgumentException {
        String flag = arguments[0];
        boolean advanced = true;
        // Without a colon, only "?" and "v" are accepted.
        if (arguments.length == 1) {
            if (flag.equals("?")) {
                set("?", (Object) "true");
            } else if (flag.equals("v")) {
                set("v", (Object) "true");
            } else {
                advanced = false;
            }
        } else if (flag.equals("propertyInt")) {
            String assignment = arguments[1];
            final int end = assignment.length();
            int quoteIndex = assignment.indexOf('=');
            boolean readbool = false;
            // The '=' may be neither first nor last, so "=5" and "a=" are rejected. "a=5" stores
            // the Integer 5 under "a", and a non-numeric value is rejected.
            if (quoteIndex != -1 && quoteIndex != 0 && quoteIndex < (end - 1)) {
                String key = assignment.substring(0, quoteIndex);
                String val = assignment.substring(quoteIndex + 1);
                Object convert = null;
                try {
                    convert = new Integer(Integer.parseInt(val));
                } catch (NumberFormatException nfe) {
                    // nothing to do
                }
                if (convert != null) {
                    set(key, convert);
                    readbool = true;
                }
            }
            if (!readbool) {
                advanced = false;
            }
        } else {
            // Any other name with a value makes the argument invalid.
            advanced = false;
        }
        return advanced;
    }
}
