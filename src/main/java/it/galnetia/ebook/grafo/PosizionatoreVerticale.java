/*
 * Base for strategies that assign levels: setNodi takes the root nodes, and posiziona must fill
 * livelli, which stays null until then.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;

public abstract class PosizionatoreVerticale {
	protected ArrayList<Nodo> nodi ;
	protected ArrayList<ArrayList<Nodo>> livelli ;
	
	public void setNodi(ArrayList<Nodo> nodi) {
		this.nodi = nodi ;
		
	}
	
	public abstract void posiziona() ;
	
	public ArrayList<ArrayList<Nodo>> getLivelli() {
		return livelli ;
	}
	
	protected static int minLivelloFiglio(Nodo x) {
		if (x.figli.size() == 0) {
			return -1 ;
		}
		int min = Integer.MAX_VALUE ;
		for (Nodo figlio : x.figli) {
			if (figlio.livello<min) {
				min = figlio.livello ;
			}
		}
		return min ;
	}
	
}
