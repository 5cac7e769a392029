/*
 * Refines the parent-child levels in two steps. First, parents more than one level above their
 * nearest child move halfway down, for example from level 1 to level 3 when that child is at level
 * 5, and the levels are rebuilt. Next, the earliest most crowded level, unless it is the last,
 * hands nodes from its two ends, alternately, to the level below.
 */
package it.galnetia.ebook.grafo;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PosizionatoreVerticaleDensitaVicinanza extends PosizionatoreVerticaleSpostaPadre {
	
	@Override
	public void posiziona() {
		spostaPadriInBasso(false) ;
		costruisciLivelli() ;
		
		int max = this.livelli.get(0).size() ;
		int lMax = 0 ;
		
		for (int i = 1 ; i < this.livelli.size() ; i++) {
			if (this.livelli.get(i).size()>max) {
				max = this.livelli.get(i).size() ;
				lMax = i ;
			}
		}

		if (lMax<this.livelli.size()-1) {
			ArrayList<Nodo> livelloOrigine = this.livelli.get(lMax) ;
			ArrayList<Nodo> livelloDestinazione = this.livelli.get(lMax+1) ;
			
			// tolgo a partire dagli estremi del livello origine
			boolean prendiDaSinistra = true ;
			int indiceIterazione = 0 ;
			
			Logger.getLogger("it.galnetia").log(Level.INFO, "livello candidato: "+lMax+" ("+max+" nodi, il successivo ne ha "+livelloDestinazione.size()+")") ;
			
			// Stops once the level below holds more than half the maximum, or after half the
			// crowded level has been tried; with 6 nodes and 2 below, at most 2 move.
			while (livelloDestinazione.size()<=max/2 && indiceIterazione < livelloOrigine.size()/2) {
				int posizioneCandidata = prendiDaSinistra?indiceIterazione:livelloOrigine.size()-1-indiceIterazione ;
				int livelloPrimoFiglio = minLivelloFiglio(livelloOrigine.get(posizioneCandidata)) ;
				Logger.getLogger("it.galnetia").log(Level.INFO, "considero "+livelloOrigine.get(posizioneCandidata).sorgente.capitolo.getId()+" in posizione "+posizioneCandidata) ;
				// Only a leaf, or a node whose nearest child lies below the destination, moves, so
				// no node shares a level with its child.
				if (livelloPrimoFiglio>lMax+1||livelloPrimoFiglio==-1) {
					livelloOrigine.get(posizioneCandidata).livello++ ;
					livelloDestinazione.add(prendiDaSinistra?0:livelloDestinazione.size(), livelloOrigine.get(posizioneCandidata)) ;
					livelloOrigine.remove(posizioneCandidata) ;
					Logger.getLogger("it.galnetia").log(Level.INFO, "lo sposto in basso") ;
				}
				prendiDaSinistra = !prendiDaSinistra ;
				if (prendiDaSinistra ) {
					indiceIterazione++ ;
				}
			}
		} else {
			Logger.getLogger("it.galnetia").log(Level.INFO, "è in fondo, non faccio nulla") ;
		}
	}
}
