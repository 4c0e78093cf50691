package com.nornetor.d.shape;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankListener;
import com.nornetor.d.resource.ResourceNameResolver;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.resource.cache.MiniResourceManager;
import com.nornetor.resource.cache.ResourceCandidate;
import com.nornetor.resource.cache.ResourceRef;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a resource manager for shape parameter groups and their nodes. Subclasses supply flipped
 * nodes, groups and entries.
 */
public abstract class ShapeRegistry
    extends MiniResourceManager
    implements ResourceBankListener
{
    public ShapeRegistry(GameEngine engine,
        ResourceNameResolver resourceNameResolver,
            int refListLimit, int flags)
    {
        super(engine, resourceNameResolver, refListLimit);

        // This is assigned before ensureLoaded, which receives the same value. The built-in flag
        // names are registered only after loading.
        factoryFlags = flags;

        ensureLoaded(engine, factoryFlags);

        // Add built-in flag names
        setFlags(ShapeNode.flagNames, 1);
    }

    /**
     * @return The factory flags, configured at creation.
     */
    protected final int getFactoryFlags()
    {
        return factoryFlags;
    }

    /**
     * Create a new descriptor using the given parts.
     *
     * @param name
     * @param parts
     * @param size
     * @param registered
     * @param type
     * @return
     */
    public final ShapeDescriptor addLayer(String name, String[] parts,
            float size, int registered, int type)
    {
        // The cast requires createRef to yield a ShapeDescriptor, which is what newRef creates
        // here.
        ShapeDescriptor result = (ShapeDescriptor) this.createRef(name, registered, type);

        result.setParams(parts, size);
        return result;
    }

    /**
     * @param name
     * @param size
     * @param registered
     * @param type
     * @return
     */
    public final ShapeDescriptor addPlainLayer(String name, float size,
            int registered, int type)
    {
        // No parts are given, so the descriptor's shapeNames stays null and storeValue adds a
        // single entry.
        return addLayer(name, null, size, registered, type);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nornetor.resource.cache.MiniResourceManager#newRef(int,
     *          java.lang.String, int, int)
     */
    @Override
    protected ResourceRef newRef(int size, String name, int registered,
            int type)
    {
        return new ShapeDescriptor(size, name, registered, type);
    }

    /**
     * Gets a parameter set by name.
     *
     * @param group Name of the parameter set, for look up.
     * @return A named parameter set.
     */
    public final ShapeParam findParam(String group)
    {
        return (ShapeParam) findGroup(group);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nornetor.resource.cache.MiniResourceManager#fallbackCandidate(java.lang.String)
     */
    @Override
    protected ResourceCandidate fallbackCandidate(String value)
    {
        ResourceCandidate result = super.fallbackCandidate(value);

        // A FLIPX node is built only when the normal lookup fails and the unflipped base exists.
        // For example, "wall_LEFT_FLIPX" is built from "wall_LEFT".
        if (result == null)
        {
            if (ShapeNames.hasSuffix(value, "FLIPX"))
            {
                String base = ShapeNames.removeSuffix(value, "FLIPX");
                ResourceCandidate candidate = lookupCandidate(base);

                if (candidate != null)
                {
                    // The candidate found must be a ShapeNode.
                    result = newFlippedNode((ShapeNode)candidate);
                }
            }
        }
        return result;
    }

    /**
     * Gets a node by key.
     *
     * @param key Key of the node.
     * @return null if no node is found.
     */
    public final ShapeNode findNode(String key)
    {
        return (ShapeNode) this.findCandidate(key);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.nornetor.resource.cache.MiniResourceManager#storeValue(
     *              com.nornetor.resource.cache.ResourceRef, java.lang.Object)
     */
    @Override
    protected void storeValue(ResourceRef ref, Object res)
    {
        ShapeDescriptor jointDescriptor = (ShapeDescriptor) ref;
        String[] shapeNames = jointDescriptor.shapeNames;
        String prefix = null;

        // Type bits choose the prefix. Type 12 (8 and 4) gives "", type 8 alone gives nameFor, and
        // without bit 8 the prefix stays null.
        if ((ref.size & 8) != 0)
        {
            if ((ref.size & 4) != 0)
            {
                prefix = "";
            }
            else
            {
                prefix = nameFor(ref, res);
            }
        }
        // The group is registered before any of its entries are added.
        ShapeParam p = newItem(jointDescriptor, prefix);
        addGroup(p);

        // With no shape names there is one entry with a null angle. Otherwise there is one entry
        // per name, in order.
        if (shapeNames == null)
        {
            addEntry(p, res, prefix, null);
        }
        else
        {
            for (int i = 0; i < shapeNames.length; i++)
            {
                addEntry(p, res, prefix, shapeNames[i]);
            }
        }
    }

    /**
     * Determine the name for the specified resource. By default this is
     * the record's name.
     *
     * @param ref The record to add.
     * @param res Resource object loaded from the record.
     * @return The name to use.
     */
    protected String nameFor(ResourceRef ref, Object res)
    {
        return ref.name;
    }

    /**
     * @param group
     * @param key
     * @param qualifiers
     * @param edgeMask
     * @param valueName
     * @param suffixName
     */
    public ShapeNode addNode(ShapeParam group, String key,
        String[] qualifiers, int edgeMask, String valueName, String suffixName)
    {
        ShapeNode result;

        // Build a unique key.
        //
        if (suffixName != null)
        {
            // The suffix is recorded on the group and also appended as the last qualifier.
            // {"LEFT"} with "FLIPX" becomes {"LEFT", "FLIPX"}.
            group.addValue(suffixName);

            if (qualifiers == null)
            {
                qualifiers = new String[] {suffixName};
            }
            else
            {
                qualifiers = (String[]) ArrayUtils.copy(qualifiers,
                    new String[qualifiers.length + 1]);
                qualifiers[qualifiers.length - 1] = suffixName;
            }
        }
        result = (ShapeNode) createCandidate(group, key, qualifiers);
        // The flag mask is set before the node is registered.
        result.addFlags(edgeMask);

        addCandidate(result);
        return result;
    }

    /**
     * Find the node with the FLIPX suffix toggled.
     *
     * @param node
     * @return
     */
    public final ShapeNode toggleFlipped(ShapeNode node)
    {
        String key = node.getName();
        boolean isFlipped = ShapeNames.hasSuffix(key, "FLIPX");

        // "wall_FLIPX" looks up "wall", and "wall" looks up "wall_FLIPX". The result is null when
        // no such node exists.
        return findNode(
            ShapeNames.toggleSuffix(key, "FLIPX", !isFlipped));
    }

    /**
     * @param currentNode
     * @param token
     * @param suffixName
     * @return
     */
    public final ShapeNode replaceNamePart(ShapeNode currentNode,
            String token, String suffixName)
    {
        String key = currentNode.getName();

        // When token is not a suffix of the key, findNode is passed null.
        return findNode(ShapeNames.replaceSuffix(key, token, suffixName));
    }

    /**
     * For each name that resolves to a node, adds the identifier of its
     * shape parameter to the shapes and its token name to the angles,
     * skipping duplicates.
     *
     * @param names
     * @param shapes
     * @param angles
     */
    public void collectNames(ObjectArray names, ObjectArray shapes,
            ObjectArray angles)
    {
        int count = names.getSize();
        for (int i = 0; i < count; i++)
        {
            String n = (String) names.elementAt(i);

            ShapeNode node = findNode(n);
            if (node != null)
            {
                ShapeParam param = (ShapeParam) findNode(n).getOwner();
                String name = param.getIdentifier();

                // The check covers entries already present before the call as well, so shapes
                // gains no duplicates.
                if (shapes.containsFromEnd(name) == false)
                {
                    shapes.add(name);
                }

                // Insert an angle name.
                int tokenIndex = param.indexOfMatch(node);
                // An unmatched node falls back to the group's default token. A null token from
                // either path is not added.
                if (tokenIndex == -1)
                {
                    name = param.getIdentifier();
                }
                else
                {
                    name = param.formatName(tokenIndex);
                }

                if (name != null && angles.containsFromEnd(name) == false)
                {
                    angles.add(name);
                }
            }
        }
    }
    
    public void setAlias(String source, String dest)
    {
        if (this.aliases == null)
        {
            this.aliases = new Hashtable();
        }
        // A later alias for the same source replaces the earlier one.
        aliases.put(source, dest);
    }

    /**
     * Applies rules to a name to get a specific result. A name is
     * modified without affecting the suffix (which starts with '_'). The
     * key must match the whole name, a part ending at '_', or end in '@'.
     * 
     * @param source The source name.
     * @param rules Rules to apply when transforming names.
     */
    protected String resolveAlias(String source, Hashtable rules)
    {
        // Hashtable key order is unspecified, so when several keys match a source, which one
        // applies is not fixed.
        Enumeration enumeration = rules.keys();
        while (enumeration.hasMoreElements())
        {
            String k = (String)enumeration.nextElement();
            if (source.startsWith(k))
            {
                // Search for a match. ensure that element length matches
                int nsource = source.length(), nkey = k.length();
                // nsource == nkey is tested first, so charAt(nkey) is in range. With "tree" mapped
                // to "oak", "tree_SMALL" becomes "oak_SMALL", but "trees" does not match. A key
                // ending in '@' matches any continuation.
                if (nsource == nkey || source.charAt(nkey) == '_' ||
                    k.charAt(nkey - 1) == '@')
                {
                    return (String)rules.get(k) + source.substring(nkey); 
                }
            }
        }
        return null;
    }

    /**
     * Tries to rename the specified key using internal alias rules.
     */
    public String resolveName(String source)
    {
        // This gives null when no alias is set or no rule matches.
        return (this.aliases == null) ?
            (String)null : resolveAlias(source, this.aliases);
    }

    public void applyFlags(ResourceBank resourceBank,
        String[] keyAliases)
    {
        int count = getGroupCount();
        for (int i = 0; i < count; i++)
        {
            // Every group must be a ShapeParam, or the cast throws.
            ShapeParam param = (ShapeParam) getGroup(i);
            param.evaluate(resourceBank, keyAliases);
        }
    }

    /**
     * Calls the visual items to update state using the supplied
     * resource bank.
     *
     * @param resourceBank
     */
    public void applyAll(ResourceBank resourceBank)
    {
        int count = getGroupCount();
        for (int i = 0; i < count; i++)
        {
            // Every group is notified, whatever its type.
            getGroup(i).onBankChanged(resourceBank);
        }
    }

    public ObjectArray buildLayer(
        int typeID, int subTypeID, String worldName, String[] tags,
        boolean includeEdgeNodes)
    {
        PooledValue result = new PooledValue();
        ShapeFilter filter = new ShapeFilter();

        // worldName is compared to each node's base name. tags and includeEdgeNodes drive the
        // qualifier test described in ShapeFilter.
        filter.configure(typeID, subTypeID, worldName, tags, includeEdgeNodes);
        result.reinit(new ObjectArray(32), filter);
        countMatching(result);

        return (ObjectArray) result.getOutput();
    }

    protected abstract ShapeNode newFlippedNode(ShapeNode candidate);

    protected abstract ShapeParam newItem(ShapeDescriptor jointDescriptor,
            String prefix);

    protected abstract void addEntry(ShapeParam p, Object res, String prefix,
            String angle);

    private Hashtable aliases;
    private final int factoryFlags;
}
