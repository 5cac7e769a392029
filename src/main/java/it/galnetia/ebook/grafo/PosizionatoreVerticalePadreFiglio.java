/*
 * Assigns levels top-down from the given roots, each node ending one level below its deepest
 * parent; posiziona only groups the level-sorted nodes into one list per level.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;
import java.util.Collections;

public class PosizionatoreVerticalePadreFiglio extends PosizionatoreVerticale {
	
	protected ArrayList<Nodo> tutti ;

	@Override
	public void setNodi(ArrayList<Nodo> nodi) {
		super.setNodi(nodi);
		// assegno i livelli partendo dalle radici e scendendo verso i figli
		tutti = new ArrayList<>() ;
		for (Nodo x : nodi) {
			if (x.figli.size() == 0) {
				x.livello = 0 ;
				tutti.add(x) ;
			} else {
				// Roots with children start at level 1, so level 0 holds only childless roots and
				// may be empty.
				assegnaRicorsivo(x, 1) ;
			}
		}
		Collections.sort(tutti) ;
	}
	
	protected void costruisciLivelli() {
		// costruisco un array dividendo i nodi per livello
		int livelloAttuale = 0 ;
		livelli = new ArrayList<>() ;
		ArrayList<Nodo> inLavorazione = new ArrayList<>() ;
		for (Nodo nodo : tutti) {
			// Levels 0,1,1,2 give [[a],[b,c],[d]]; levels 1,1,2 give [[],[a,b],[c]].
			if (nodo.livello!=livelloAttuale) {
				livelli.add(inLavorazione) ;
				livelloAttuale = nodo.livello ;
				inLavorazione = new ArrayList<>() ;
			}
			inLavorazione.add(nodo) ;
		}
		livelli.add(inLavorazione) ;
	}
	
	@Override
	public void posiziona() {
		costruisciLivelli() ;
	}
	
	
	private void assegnaRicorsivo(Nodo n, int livello) {
		if (livello > n.livello) {
			if (!tutti.contains(n)) {
				tutti.add(n) ;
				
			}
			n.livello = livello ;
			for (Nodo x : n.figli) {
				assegnaRicorsivo(x, livello+1) ;
			}			
		}
	}
}
