/*
 * Checks that ResourceUtil saves and loads a PropertySet as a record of type 11 under one key with
 * a Robolectric application. Every call gets its own new bank, so a successful load shows that the
 * save outlived the bank that wrote it. The record helper adapts a PropertySet to Persistable. The
 * tests cover a round trip, a failed write that leaves the previous save readable, and a missing
 * key or truncated bytes that make loading return false.
 */
package com.nornetor.d.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.android.resource.ResourceLoader;
import com.nornetor.d.aa.persist.RecordStringLoader;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.engine.persist.Persistable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Game progress saved as a record (type 11, as PersistentState and SaveGame do) through a bank
 * wired like GameEngine's: the device loader, then the record loader.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

	/**
	 * With no extension the key resolves to dpsf:/user_progress, following the scheme:/name form
	 * checked in PathUtilTest.
	 */
	private static final String KEY = PathUtil.resolvePath("dpsf", "user_progress", null);

	/**
	 * The device loader is added before the record loader, and the record loader is built over
	 * this same bank.
	 */
	private static ResourceBank newBank() {
		ResourceBank bank = new ResourceBank();
		bank.addLoader(new ResourceLoader(RuntimeEnvironment.getApplication()));
		bank.addLoader(new RecordStringLoader(bank));
		return bank;
	}

	/**
	 * Both directions go straight to the set's own writeState and readState, so the record's bytes
	 * are exactly the PropertySet format.
	 */
	private static Persistable record(final PropertySet state) {
		return new Persistable() {
			public void writeState(DataOutput out) throws IOException { state.writeState(out); }
			public void readState(DataInput in) throws IOException { state.readState(in); }
		};
	}

	@Test
	public void savedProgressComesBackInANewBank() {
		PropertySet saved = new PropertySet(4);
		saved.set("LEVEL_REACHED", Integer.valueOf(12));
		assertTrue(ResourceUtil.saveRecord(record(saved), newBank(), KEY, 11, 0, null));

		PropertySet loaded = new PropertySet(4);
		assertTrue(ResourceUtil.loadRecord(record(loaded), newBank(), KEY, 11, 0, null));
		assertEquals(12, loaded.getInt("LEVEL_REACHED"));
	}

	@Test
	public void failedWriteIsReportedAndKeepsTheLastSave() {
		PropertySet saved = new PropertySet(4);
		saved.set("LEVEL_REACHED", Integer.valueOf(12));
		assertTrue(ResourceUtil.saveRecord(record(saved), newBank(), KEY, 11, 0, null));
		Persistable failing = new Persistable() {
			public void writeState(DataOutput out) throws IOException { throw new IOException("disk"); }
			public void readState(DataInput in) throws IOException { }
		};
		// The writer throws IOException, and saveRecord returns false instead of throwing; the
		// load below still finds the 12 from the first save.
		assertFalse(ResourceUtil.saveRecord(failing, newBank(), KEY, 11, 0, null));

		PropertySet loaded = new PropertySet(4);
		assertTrue(ResourceUtil.loadRecord(record(loaded), newBank(), KEY, 11, 0, null));
		assertEquals(12, loaded.getInt("LEVEL_REACHED"));
	}

	@Test
	public void missingOrDamagedSaveLoadsNothing() {
		PropertySet loaded = new PropertySet(4);
		// A key that was never saved loads nothing and returns false.
		assertFalse(ResourceUtil.loadRecord(record(loaded), newBank(), KEY + "_none", 11, 0, null));
		// a cut-off record is refused instead of throwing
		PropertySet saved = new PropertySet(4);
		saved.set("LEVEL_REACHED", Integer.valueOf(12));
		// serializeRecord and readRecord work on a byte array directly, with the same 0 and null
		// arguments the bank calls use.
		byte[] bytes = ResourceUtil.serializeRecord(record(saved), 0, null);
		assertFalse(ResourceUtil.readRecord(record(loaded), 0, null, java.util.Arrays.copyOf(bytes, bytes.length - 2)));
	}
}
