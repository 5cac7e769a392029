package it.galnetia.ebook.gui;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Mostra un errore all'utente in una finestra di dialogo.
 */
public class AlertEccezione {

	public static void mostraEccezione(Exception e) {
		Alert alert = new Alert(AlertType.ERROR);
		alert.setTitle("Errore");
		alert.setHeaderText(e.getClass().getSimpleName());
		alert.setContentText(String.valueOf(e.getMessage()));
		alert.show();
	}
}
