package it.galnetia.ebook.grafo;

import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PosizionatoreVerticaleSpostaPadre extends PosizionatoreVerticalePadreFiglio {
	
	protected void spostaPadriInBasso(boolean sopraFigli) {
		// considero i padri distanti piu' di un livello dal figlio piu' vicino
		Nodo[] t = tutti.toArray(new Nodo[0]) ;
		for (int i = t.length-1 ; i >=  0 ; i--) {
			// Only parents more than one level above their nearest child are moved, and each node
			// is moved at most once.
			if (minLivelloFiglio(t[i])!=-1 && minLivelloFiglio(t[i])-1>t[i].livello && t[i].mosso==false) {
				// sposto il nodo
				int nuovoLivello ;
				if (sopraFigli) {
					nuovoLivello = minLivelloFiglio(t[i])-1 ;
				} else {
					// For example, a parent at level 1 whose nearest child is at level 5 goes to
					// (1+1+4)/2 = 3.
					nuovoLivello = (t[i].livello+1+(minLivelloFiglio(t[i])-1))/2 ;
				}
				Logger.getLogger("it.galnetia").log(Level.INFO, "sposto "+t[i].sorgente.capitolo.getId()+" dal livello "+t[i].livello+" al livello "+nuovoLivello) ;
				t[i].livello = nuovoLivello ;
				t[i].mosso=true ;
				// riordino per livello
				Arrays.sort(t) ;
				// riparto dall'inizio perché l'ordine e' cambiato
				i=t.length-1 ;
			}
		}
		// riordino l'elenco tutti solo alla fine
		Collections.sort(tutti) ;
	}
	
	@Override
	public void posiziona() {
		spostaPadriInBasso(true) ;
		costruisciLivelli() ;
	}

}
