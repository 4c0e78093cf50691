/*
 * Checks the mapping between slot ids and names under the cloud:/ scheme, in both directions.
 */
package com.nornetor.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Names of saved games in the cloud. */
public class CloudIdsTest
{
	@Test
	public void slotNamesUnderTheCloudScheme()
	{
		assertEquals("cloud:/g500", CloudIds.toCloudId("5"));
		assertEquals("0", CloudIds.fromCloudId("cloud:/g500"));
		assertEquals("0", CloudIds.fromCloudId("cloud:/g900.sav"));
		// A name without the g prefix, or one too short after it, reads back as null.
		assertNull(CloudIds.fromCloudId("cloud:/x500"));
		assertNull(CloudIds.fromCloudId("cloud:/g50"));
	}
}
