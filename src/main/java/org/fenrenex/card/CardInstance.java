/*
 * Pairs a card kind with a copy number so that several copies of one kind can be told apart; both
 * are fixed at construction and printed as card@kind/copy.
 */
package org.fenrenex.card;

public class CardInstance {

	private final CardKind kind;

	private final int copyIndex;

	public CardInstance(CardKind kind, int copyIndex) {
		super();
		this.kind = kind;
		this.copyIndex = copyIndex;
	}

	public CardKind getKind() {
		return kind;
	}

	public int getCopyIndex() {
		return copyIndex;
	}

	@Override
	public String toString() {
		return "card@" + kind + "/" + copyIndex;
	}

}
