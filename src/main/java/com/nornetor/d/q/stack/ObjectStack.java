/*
 * Adds nothing to MatrixStack; PooledStack extends it.
 */
package com.nornetor.d.q.stack;

abstract public class ObjectStack extends MatrixStack {

}
