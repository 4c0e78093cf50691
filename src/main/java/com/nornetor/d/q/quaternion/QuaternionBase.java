/*
 * Empty base type that Quaternion extends; it declares no members.
 */
package com.nornetor.d.q.quaternion;

public class QuaternionBase {
}
