/*
 * Places a row of nodes as equal circles centred in a fixed total width. sistema first gives every
 * node the same x, so the stable array sort keeps the list's order. It then walks that order,
 * assigning centres one diameter plus one gap apart, starting from centroPrimoCerchio.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;
import java.util.Arrays;

public class SpaziatoreOrizzontaleCentrato implements SpaziatoreOrizzontale {

	private int raggio;
	private int larghezzaTotale;
	private int spazio;

	public SpaziatoreOrizzontaleCentrato(int larghezzaTotale, int raggio, int spazio) {
		this.larghezzaTotale = larghezzaTotale;
		this.raggio = raggio;
		this.spazio = spazio;
	}

	private int centroPrimoCerchio(int elementi) {
		// This is half the width, minus half the row, plus one radius: width 100, radius 10, gap 5
		// and three nodes give a row of 70, so the centres are 25, 50 and 75.
		return raggio + larghezzaTotale / 2 - (elementi * raggio * 2 + (elementi - 1) * spazio) / 2;
	}

	/**
	 * FIXME: sistemare l'impaginazione con l'arrayList
	 */
	@Override
	public void sistema(ArrayList<Nodo> arrayNodi) {
		Nodo[] nodi = arrayNodi.toArray(new Nodo[0]);
		int x = this.centroPrimoCerchio(nodi.length);
		for (Nodo n : arrayNodi) {
			n.x = raggio;
		}
		Arrays.sort(nodi, (a1, b) -> {
			return a1.x - b.x;
		});
		for(Nodo m:nodi) {
			m.x=x;
			x+=raggio*2+spazio;
		}
	}
}
