/*
 * Groups the log records of one file into a list entry, carrying the file name and the most severe
 * level for display.
 */
package it.galnetia.ebook.gui;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Classe di supporto per le notifiche
 */
public class Aggiornamento {

	public String nomeFile;
	public Level livello;
	private ArrayList<LogRecord> messaggi;

	public Aggiornamento(String nomeFile, LogRecord messaggio) {
		livello = messaggio.getLevel();
		this.nomeFile = nomeFile;
		messaggi = new ArrayList<>();
		messaggi.add(messaggio);
	}

	/**
	 * The level starts at FINEST and rises to the highest intValue among the records, so an empty
	 * list keeps FINEST.
	 */
	public Aggiornamento(String nomeFile, ArrayList<LogRecord> messaggi) {
		livello = Level.FINEST;
		this.nomeFile = nomeFile;
		this.messaggi = new ArrayList<>();
		this.messaggi.addAll(messaggi);
		for (LogRecord lr : messaggi) {
			if (lr.getLevel().intValue() > livello.intValue()) {
				livello = lr.getLevel();
			}
		}
	}

	@Override
	public String toString() {
		ArrayList<String> s = new ArrayList<>();
		for (LogRecord lr : messaggi) {
			s.add(lr.getMessage());
		}
		// For file a.html with messages x and y this gives "a.html [x, y]".
		return nomeFile + " [" + String.join(", ", s) + "]";
	}
}
