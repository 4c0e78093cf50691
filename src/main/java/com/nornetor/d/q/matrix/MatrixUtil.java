package com.nornetor.d.q.matrix;

/**
 * Declares no members; being abstract, it cannot be instantiated.
 */
public abstract class MatrixUtil {
}
