/*
 * Checks that TransactionRecord entries written into a shared PropertySet read back by id. Results
 * 0 and 2 are expected to stay valid, while result 1, a missing id and a null sku are not.
 */
package com.nornetor.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.d.properties.PropertySet;

import org.junit.Test;

/** The purchase history is saved with the settings and read back on the next start. */
public class TransactionRecordTest
{
	@Test
	public void savedRecordsReadBackUnderTheirId()
	{
		PropertySet state = new PropertySet(8);
		// The arguments are taken as id, purchase result, a long value and sku; only id, sku and
		// result are read back.
		new TransactionRecord("t1", 0, 1234567890123L, "coins_100").writeTo(state);
		new TransactionRecord("t2", 2, 5L, "no_ads").writeTo(state);
		TransactionRecord back = new TransactionRecord();
		// Both records sit in the same set, so readFrom has to pick t1 by its id.
		back.readFrom(state, "t1");
		assertTrue(back.isValid());
		assertEquals("t1", back.getName());
		assertEquals("coins_100", back.getSku());
		assertEquals(0, back.getPurchaseResult());
		TransactionRecord refunded = new TransactionRecord();
		// Result 2 still counts as valid; in these tests only result 1 is rejected.
		refunded.readFrom(state, "t2");
		assertTrue(refunded.isValid());
		assertEquals(2, refunded.getPurchaseResult());
	}

	@Test
	public void canceledOrMissingRecordsAreRejected()
	{
		PropertySet state = new PropertySet(8);
		new TransactionRecord("t3", 1, 7L, "coins").writeTo(state);
		TransactionRecord canceled = new TransactionRecord();
		canceled.readFrom(state, "t3");
		assertEquals(1, canceled.getPurchaseResult());
		// Result 1 is read back as it was stored, but it makes the record invalid.
		assertFalse(canceled.isValid());
		TransactionRecord missing = new TransactionRecord();
		// An id with nothing stored leaves the record invalid instead of failing.
		missing.readFrom(state, "nope");
		assertFalse(missing.isValid());
		// A record without a sku is invalid even with result 0.
		assertFalse(new TransactionRecord("t4", 0, 1L, null).isValid());
		assertTrue(new Price().isNative());
		// A state name that is not defined gives -1.
		assertEquals(-1, PurchaseState.indexOfState("LOST"));
	}
}
