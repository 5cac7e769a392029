package it.galnetia.ebook.grafo;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PotatoreGenitoriRidondanti implements Potatore {

	private class Pair {
		Nodo chiave ;
		Nodo valore ;
		public Pair(Nodo chiave, Nodo valore) {
			this.chiave = chiave ;
			this.valore = valore ;
		}
	}

	@Override
	public void pota(ArrayList<Nodo> tutti) {
		ArrayList<Pair> daRimuovere = new ArrayList<>() ;
		// cerco le dipendenze presenti sia direttamente sia indirettamente
		
		// scorro i nodi
		for (Nodo nodo : tutti) {
			// scorro i loro genitori
			for (Nodo genitore : nodo.genitori) {
				
				// indago se il genitore e' anche tra gli antenati piu' lontani
				// se lo e' ne segno la dipendenza da cancellare
				// la rimozione avviene dopo visto che non posso modificare le liste mentre le scorro
				if (isAntenato(nodo, genitore.getId())) {
					Logger.getLogger("it.galnetia").log(Level.INFO, "rimuovo il genitore "+genitore.getId()+" dal nodo "+nodo.getId()) ;
					daRimuovere.add(new Pair(nodo, genitore));
				}
			}
		}
		// rimuovo i genitori ridondanti
		for (Pair c : daRimuovere) {
			// Both directions are removed, so genitori and figli keep mirroring each other.
			c.chiave.genitori.remove(c.valore) ;
			c.valore.figli.remove(c.chiave) ;
		}
		Logger.getLogger("it.galnetia").log(Level.INFO, "archi rimossi: "+daRimuovere.size()) ;
	}

	/**
	 * The search starts from the grandparents, so the direct link does not count. For example,
	 * with A→B→C and A→C, A is dropped from C's parents.
	 */
	private static final boolean isAntenato(Nodo n, String nome) {
		// cerco il nome tra gli antenati dei genitori
		boolean trovato = false ;
		for( Nodo genitore : n.genitori) {
			for (Nodo nonno : genitore.genitori) {
				trovato |= ricercaRicorsiva(nonno, nome) ;
			}
		}
		return trovato ;
	}
	
	/**
	 * Follows every path upward with no memory of visited nodes, so shared ancestors are visited
	 * once per path.
	 */
	private static final boolean ricercaRicorsiva(Nodo n, String nome) {
		boolean risposta = false ;
		if( n.getId().equals(nome)) {
			risposta = true ;
		} else {
			for (Nodo genitore : n.genitori) {
				risposta |= ricercaRicorsiva(genitore, nome) ;
			}
		}
		return risposta ;
	}
}
