/*
 * Reuses one native contact handle per instance: updateContact has native code resolve a contact
 * update into two controllers, written into a static two-slot buffer, and then records them as
 * this link's pair.
 */
package com.nornetor.box2d;

import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Link;

public class PhysicsContactBox2DJNI extends Link
{
   private final long nativeContact = newContact();
   
   public PhysicsContactBox2DJNI()
   {
   }

   public void updateContact(long nativeUpdate) {
       final Controller2[]buffer = contactBuffer;
       setNativeContact(nativeContact, nativeUpdate, buffer);
       setPair(buffer[0], buffer[1]);
   }

   protected native long newContact();
   protected native void setNativeContact(long nativeContact, long nativeUpdate, final Controller2[] ucaBuffer);

   /**
    * Static and shared with the pre- and post-solve contact classes, so its slots hold only the
    * most recently resolved contact's controllers.
    */
   static final Controller2[] contactBuffer = new Controller2[2];
   static final float[] scratchPoint = new float[2];
}
