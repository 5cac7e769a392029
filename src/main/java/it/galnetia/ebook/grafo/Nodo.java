/*
 * Holds one chapter in the dependency graph: its source, parent and child links, CSS color class,
 * drawing coordinates and level. Nodes compare by level alone, so sorting groups them level by
 * level.
 */
package it.galnetia.ebook.grafo;

import it.galnetia.ebook.processori.Sorgente;

import java.util.ArrayList;

public class Nodo implements Comparable<Nodo> {
	public Sorgente sorgente ;
	
	String classeColore ;
	ArrayList<Nodo> genitori ;
	ArrayList<Nodo> figli ;
	int x ;
	int y ;
	int livello ; // livello del grafo in cui verra' stampato
	boolean mosso ; // indica se il nodo e' gia' stato spostato di livello
	
	private void costruttoreBase() {
		genitori = new ArrayList<>() ;
		figli = new ArrayList<>() ;
		mosso = false ;
	}
	
	public Nodo(Sorgente sorgente) {
		costruttoreBase() ;
		this.sorgente = sorgente ;
	}
	
	/**
	 * A node built with coordinates only has no source, so getId returns null.
	 */
	protected Nodo(int x, int y) {
		costruttoreBase() ;
		this.x = x ;
		this.y = y ;
	}	
	
	@Override
	public int compareTo(Nodo o) {
		return livello-o.livello ;
	}
	
	@Override
	public String toString() {
		return getId() + " (livello " + livello + ")" ;
	}

	public String getId() {
		if( sorgente == null) {
			return null ;
		}
		if( sorgente.capitolo == null) {
			return null ;
		}
		return sorgente.capitolo.getId() ;
		
	}
}
