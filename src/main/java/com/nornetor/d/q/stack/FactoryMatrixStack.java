/*
 * Fills each slot of the stack with Scaling.create(itemKind); the constructor stores the kind
 * before calling init, because init calls createItem for every slot.
 */
package com.nornetor.d.q.stack;

public class FactoryMatrixStack extends MatrixStack {

	private final int itemKind;

	public FactoryMatrixStack(int kind, int size) {
		this.itemKind = kind;
		init(size);
	}

	@Override
	protected Transform createItem() {
		return Scaling.create(itemKind);
	}

}
