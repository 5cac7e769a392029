/*
 * Reorders the x coordinates already held by a row of nodes so that the edges to their parents on
 * the previous level cross as little as possible. sistema counts crossings and, only if there are
 * some, lets combina try every permutation of the current coordinates. combina records the
 * cheapest permutation in salvata and stops early at zero crossings, then sistema writes it back.
 * nodi, costoMinimo and salvata are shared between sistema and the recursion, so the order is:
 * fill nodi, reset costoMinimo and salvata, recurse, copy back.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class SpaziatoreOrizzontaleSenzaIncroci implements SpaziatoreOrizzontale {

	Nodo[] nodi; // vettore da permutare
	int costoMinimo; // il migliore costo trovato per ora
	
	int[] salvata; // la migliore combinazione trovata (contiene le coordinate)

	@Override
	public void sistema(ArrayList<Nodo> nodiParziale) {
		nodi = nodiParziale.toArray(new Nodo[0]);
		
		int incrociIniziali = contaIncroci(nodi);
		// The list must not be empty, since the level of its first node is logged.
		Logger.getGlobal().log(Level.FINE, ">liv:" + nodiParziale.get(0).livello + "  nodi:" + nodiParziale.size() + "  x:"
				+ Arrays.stream(nodi).map((n) -> "" + n.x).collect(Collectors.joining(" - ")) + " # " + incrociIniziali);
				

		// la ricerca di una permutazione migliore serve solo se ci sono incroci
		if (incrociIniziali > 0) {
			// Starting from the maximum makes the first complete permutation the best so far.
			costoMinimo = Integer.MAX_VALUE;
			salvata=new int[nodi.length];
			
			int[] x = new int[nodi.length];
			for (int i = 0; i < x.length; i++) {
				x[i] = nodi[i].x;
			}
			// v holds the permutation being built; the set of coordinates never changes, only
			// which node receives each one.
			combina(0, new int[x.length], x);
			
			// combina leaves nodi holding the last permutation it tried, so the best one is copied
			// back here.
			for(int i=0;i<x.length;i++) {
				nodi[i].x = salvata[i];
			}
		}

		Logger.getLogger("it.galnetia").log(Level.FINE, " liv:" + nodiParziale.get(0).livello + "  nodi:" + nodiParziale.size() + "  x:"
				+ Arrays.stream(nodi).map((n) -> "" + n.x).collect(Collectors.joining(" - ")) + " # " + contaIncroci(nodi));
	}

	// Prova le permutazioni delle coordinate e salva quella con meno incroci
	private void combina(int i, int[] v, int[] r) {
		// With one value left the permutation is complete: it is written into the nodes and
		// priced, and strict < keeps the first of several equal costs.
		if (r.length == 1) {
			v[i] = r[0];
			for(int iNodo=0;iNodo<nodi.length;iNodo++) {
				nodi[iNodo].x=v[iNodo];
			}
			int costo = contaIncroci(nodi);
			if(costo<costoMinimo) {
				costoMinimo=costo;
				for(int iNodo=0;iNodo<nodi.length;iNodo++) {
					salvata[iNodo]=nodi[iNodo].x;
				}			
				Logger.getLogger("it.galnetia").log(Level.FINE, "    " 
				+ Arrays.stream(nodi).map((n) -> "" + n.x).collect(Collectors.joining(" - ")) + " -> "+costo);
			}

		} else {
			// Each remaining value is placed at position i in turn and the rest recursed on,
			// giving n! leaves for n nodes (6 for 3); the costoMinimo>0 test stops once a layout
			// without crossings is found.
			for (int j = 0; j < r.length && costoMinimo>0; j++) {
				v[i] = r[j];
				combina(i + 1, v, elimina(j, r));
			}
		}
	}

	/**
	 * Returns a copy of v without index i: elimina(1, {5,7,9}) gives {5,9}.
	 */
	private int[] elimina(int i, int[] v) {
		int[] n = new int[v.length - 1];
		int k = 0;
		for (int j = 0; j < v.length; j++) {
			if (j != i) {
				n[k++] = v[j];
			}
		}
		return n;
	}

	/**
	 * Conta il numero di incroci di un array di nodi.
	 */
	private static final int contaIncroci(Nodo[] nodi) {
		int incroci = 0;
		for (int i = 0; i < nodi.length; i++) {
			incroci += contaIncroci(nodi, i);
		}
		return incroci;
	}

	/**
	 * Only parents exactly one level up are returned, so edges that skip levels are not counted.
	 */
	private static final ArrayList<Nodo> getPadri(Nodo x) {
		ArrayList<Nodo> padri = new ArrayList<>();
		if (x.genitori != null) {
			for (Nodo padre : x.genitori) {
				if (padre.livello == x.livello - 1) {
					padri.add(padre);
				}
			}
		}
		return padri;
	}

	/**
	 * Conta il numero di incroci relativamente ad un nodo.
	 */
	private static final int contaIncroci(Nodo[] nodi, int posizione) {
		// A crossing is a pair where this node is left of a sibling while its parent is right of
		// the sibling's parent: a node at 10 with parent at 50 and a sibling at 30 with parent at
		// 20 count 1. Each crossing is counted from its left node only, and equal x values count
		// none.
		Nodo io = nodi[posizione];
		int incroci = 0;
		for (Nodo padreMio : getPadri(io)) {
			for (int iFratello = 0; iFratello < nodi.length; iFratello++) {
				if (nodi[iFratello] != io) {
					Nodo fratello = nodi[iFratello];
					for (Nodo padreFratello : getPadri(fratello)) {
						if ((io.x < fratello.x) && (padreMio.x > padreFratello.x)) {
							incroci++;
						}
					}
				}
			}
		}
		return incroci;
	}

}
