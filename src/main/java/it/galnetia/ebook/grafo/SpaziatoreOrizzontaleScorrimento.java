/*
 * Spreads one row of nodes horizontally, starting each near its parents and sliding neighbours
 * apart. sistema sets the starting x values, sorts a copy by x, then repeatedly scans adjacent
 * pairs. An overlapping pair is resolved by moving the left node left or the right node right by
 * STEP, dragging further nodes along. esisteSpazioSX and esisteSpazioDX keep enough room at each
 * edge for the nodes still beyond. The loop ends after a pass that moves nothing, so overlaps can
 * remain where no room is left.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;
import java.util.Arrays;

public class SpaziatoreOrizzontaleScorrimento implements SpaziatoreOrizzontale {

	private boolean sovrappone(Nodo n1, Nodo n2) {
		// True when the centres are at most two radii plus spazio apart, so nodes exactly at the
		// desired spacing still count as overlapping: with radius 10 and gap 5, x 20 and 45
		// overlap.
		return (n1.x + raggio + spazio >= n2.x - raggio);
	}

	/*
	 * Ritorna true se questo nodo ha spazio libero a sinistra
	 */
	private boolean esisteSpazioSX(int numero, Nodo n) {
		if (numero == 0)
			return raggio + spazio < n.x;
		// The node at sorted index numero needs room for numero circles and gaps plus its own
		// radius to its left: index 2 with radius 10 and gap 5 requires x above 60.
		return (numero) * raggio * 2 + numero * spazio + raggio < n.x;
	}

	private boolean esisteSpazioDX(int numero, int totali, Nodo n) {
		if (numero == totali - 1)
			return n.x + raggio < larghezzaTotale - 2;
		// dx counts the nodes that still have to fit to the right; each needs a diameter and a
		// gap, with a 2-pixel margin at the edge.
		int dx = (totali - numero - 1);
		return n.x < larghezzaTotale - raggio - dx * raggio * 2 - spazio * dx - 2;
	}

	/**
	 * Prints, for each node, whether it has room on the left, its x and whether it has room on the
	 * right, then its overlap flag with the next node.
	 */
	private final void stampaSpazi(Nodo[] nodi) {
		System.out.print("  ");
		for (int i = 0; i < nodi.length; i++) {
			System.out.print("-" + (esisteSpazioSX(i, nodi[i]) ? "t" : "f") + nodi[i].x + (esisteSpazioDX(i, nodi.length, nodi[i]) ? "t" : "f") + "- ");
			if (i < nodi.length - 1) {
				System.out.print(sovrappone(nodi[i], nodi[i + 1]) + " ");
			}
		}
		System.out.print("" + esisteSpazioDX(0, nodi.length, nodi[0]));
		System.out.print("\n");
	}

	@Override
	public void sistema(ArrayList<Nodo> arrayNodi) {
		Nodo[] nodi = arrayNodi.toArray(new Nodo[0]);

		/*
		 * La coordinata di partenza è la media delle coordinate dei padri del
		 * nodo
		 */
		for (Nodo n : arrayNodi) {
			// A node without parents starts at the centre; otherwise it starts at the integer mean
			// of its parents' x, so parents at 10 and 25 give 17.
			if (n.genitori == null || n.genitori.size() == 0) {
				n.x = larghezzaTotale / 2;
			} else {
				n.x = 0;
				for (Nodo p : n.genitori) {
					n.x += p.x;
				}
				n.x = n.x / n.genitori.size();
			}
		}
		// The scan relies on x order, so index i also tells how many nodes lie to the left of each
		// node.
		Arrays.sort(nodi, (a1, b) -> {
			return a1.x - b.x;
		});
		boolean spostatoQualcosa;
		do {
			spostatoQualcosa = false;
			for (int i = 0; i < nodi.length - 1; i++) {
				if (sovrappone(nodi[i], nodi[i + 1]) && esisteSpazioSX(i, nodi[i])) {
					// Each move is STEP pixels; after node i moves left, any earlier node it now
					// overlaps is pushed left too, if it has room.
					nodi[i].x -= STEP;
					spostatoQualcosa = true;
					// Tiro indietro
					for (int j = i; j > 0; j--) {
						if (sovrappone(nodi[j - 1], nodi[j]) && esisteSpazioSX(j - 1, nodi[j - 1])) {
							nodi[j - 1].x -= STEP;
						}
					}

				}
				// The right node is pushed only if the pair still overlaps after the left move;
				// the nodes after it follow the same way.
				if (sovrappone(nodi[i], nodi[i + 1]) && esisteSpazioDX(i + 1, nodi.length, nodi[i + 1])) {
					nodi[i + 1].x += STEP;
					spostatoQualcosa = true;
					// Tiro avanti
					for (int j = i + 1; j < nodi.length - 1; j++) {
						if (sovrappone(nodi[j], nodi[j + 1]) && esisteSpazioDX(j + 1, nodi.length, nodi[j + 1])) {
							nodi[j + 1].x += STEP;
						}
					}

				}
			}
		} while (spostatoQualcosa);
	}

	private int raggio;
	private int larghezzaTotale;
	private int spazio;
	private final static int STEP = 2;

	@Override
	public String toString() {
		return "larghezza=" + larghezzaTotale + " raggio=" + raggio + " spazio=" + spazio;
	}

	public SpaziatoreOrizzontaleScorrimento(int larghezzaTotale, int raggio, int spazio) {
		this.larghezzaTotale = larghezzaTotale;
		this.raggio = raggio;
		this.spazio = spazio;
	}

}
