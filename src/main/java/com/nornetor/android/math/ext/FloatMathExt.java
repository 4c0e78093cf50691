/*
 * Empty subclass that adds nothing and behaves exactly as IdentityMatrix4.
 */
package com.nornetor.android.math.ext;

import com.nornetor.d.q.matrix.IdentityMatrix4;

public class FloatMathExt extends IdentityMatrix4 {

}
