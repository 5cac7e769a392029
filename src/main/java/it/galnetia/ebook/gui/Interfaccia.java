/*
 * Controller for a JavaFX form that updates the compiled folder and uploads it over SFTP.
 * initialize fills the fields from Ambiente and the current user, and installs InfoCell for the
 * message list. Both update actions build the node colourer chosen in the combo box, run
 * Esecutore.eseguiAggiornamento on the two folders and list each file that produced messages as an
 * Aggiornamento. The listing action also shows the changelog. azioneUpload connects with the typed
 * credentials, scans the compiled folder and recreates its folders and files on the server.
 */
package it.galnetia.ebook.gui;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import it.galnetia.ebook.Ambiente;
import it.galnetia.ebook.Esecutore;
import it.galnetia.ebook.grafo.ColoratoreNodi;
import it.galnetia.ebook.grafo.ColoratoreNodiArcobaleno;
import it.galnetia.ebook.grafo.ColoratoreNodiGruppi;
import it.galnetia.ebook.grafo.ColoratoreNodiMonocromatico;
import it.galnetia.ebook.processori.ScannerSorgenti;
import it.galnetia.ebook.processori.Sorgente;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;
import javafx.util.Callback;

public class Interfaccia {

	@FXML
	TextField cSorgenti;

	@FXML
	TextField cCompilati;

	/**
	 * Holds the host and the remote folder as host/path; azioneUpload splits the two.
	 */
	@FXML
	TextField cServer;

	@FXML
	TextField cUname;

	/**
	 * Password handed to the SSH session in azioneUpload.
	 */
	@FXML
	TextField cPwd;

	@FXML
	ListView<Aggiornamento> listaMessaggi;

	@FXML
	WebView testoChangelog;

	@FXML
	Button pEseguiAggiornamento;

	@FXML
	private ComboBox<String> cbColoratore;

	@FXML
	private void initialize() {
		// Default folders and server come from Ambiente; the user name defaults to the local
		// account.
		cSorgenti.setText(Ambiente.get("cartellaSorgenti"));
		cCompilati.setText(Ambiente.get("cartellaDestinazione"));
		cServer.setText(Ambiente.get("indirizzoServer"));
		cUname.setText(System.getProperty("user.name"));

		// The update actions match these three labels by string, so a renamed label here would
		// fall through to the rainbow colourer.
		cbColoratore.getItems().addAll("gruppi", "colorato", "monocromatico");
		cbColoratore.setValue("gruppi");

		// Each row is drawn by InfoCell, which styles it by message level.
		listaMessaggi.setCellFactory(new Callback<ListView<Aggiornamento>, ListCell<Aggiornamento>>() {

			@Override
			public ListCell<Aggiornamento> call(ListView<Aggiornamento> list) {
				return new InfoCell();
			}
		});
		testoChangelog.getEngine().loadContent("<p>Qui comparirà il changelog</p>");
	}

	@FXML
	void azioneScegliCartellaSorgenti() {

		// Both folder choosers open in the user's home directory and leave the field unchanged
		// when the dialog is cancelled.
		DirectoryChooser selettoreCartella = new DirectoryChooser();

		selettoreCartella.setTitle("Seleziona cartella sorgenti");
		selettoreCartella.setInitialDirectory(new File(System.getProperty("user.home")));

		File selectedFile = selettoreCartella.showDialog(null);

		if (selectedFile != null) {
			cSorgenti.setText(selectedFile.toString());
		}
	}

	@FXML
	void azioneScegliCartellaCompilati() {

		DirectoryChooser selettoreCartella = new DirectoryChooser();

		selettoreCartella.setTitle("Seleziona cartella compilati");
		selettoreCartella.setInitialDirectory(new File(System.getProperty("user.home")));

		File selectedFile = selettoreCartella.showDialog(null);

		if (selectedFile != null) {
			cCompilati.setText(selectedFile.toString());
		}
	}

	@FXML
	void azioneElencaFileDaAggiornare() {
		try {
			ColoratoreNodi coloratore;
			// Any value other than monocromatico or gruppi selects the rainbow colourer.
			if (cbColoratore.getValue().equals("monocromatico")) {
				coloratore = new ColoratoreNodiMonocromatico();
			} else if (cbColoratore.getValue().equals("gruppi")) {
				coloratore = new ColoratoreNodiGruppi();
			} else {
				coloratore = new ColoratoreNodiArcobaleno();
			}
			// This listing run passes true as the fourth argument, while azioneEseguiAggiornamento
			// passes false; the changelog is read from Esecutore after the run.
			HashMap<String, ArrayList<LogRecord>> giornale = Esecutore.eseguiAggiornamento(cartella(cSorgenti), cartella(cCompilati), coloratore, true, null);
			testoChangelog.getEngine().loadContent(Esecutore.getCambiamenti());

			listaMessaggi.getItems().clear();
			ArrayList<Aggiornamento> aggiornamenti = new ArrayList<>();
			for (String nome : giornale.keySet()) {
				// Files with no log records are left out of the list.
				if (giornale.get(nome).size() > 0) {
					aggiornamenti.add(new Aggiornamento(nome, giornale.get(nome)));
				}
			}
			listaMessaggi.getItems().addAll(aggiornamenti);

			// The execute button is enabled only after a run that finished; an exception skips
			// this line and leaves the button as it was.
			pEseguiAggiornamento.setDisable(false);
		} catch (IOException | NoSuchAlgorithmException e) {
			AlertEccezione.mostraEccezione(e);
		}
	}

	@FXML
	void azioneEseguiAggiornamento() {
		try {
			ColoratoreNodi coloratore;
			if (cbColoratore.getValue().equals("monocromatico")) {
				coloratore = new ColoratoreNodiMonocromatico();
			} else if (cbColoratore.getValue().equals("gruppi")) {
				coloratore = new ColoratoreNodiGruppi();
			} else {
				coloratore = new ColoratoreNodiArcobaleno();
			}
			// Same steps as the listing action, but passing false and without reloading the
			// changelog.
			HashMap<String, ArrayList<LogRecord>> giornale = Esecutore.eseguiAggiornamento(cartella(cSorgenti), cartella(cCompilati), coloratore, false, null);
			listaMessaggi.getItems().clear();
			ArrayList<Aggiornamento> aggiornamenti = new ArrayList<>();
			for (String nome : giornale.keySet()) {
				if (giornale.get(nome).size() > 0) {
					aggiornamenti.add(new Aggiornamento(nome, giornale.get(nome)));
				}
			}
			listaMessaggi.getItems().addAll(aggiornamenti);

			pEseguiAggiornamento.setDisable(false);
		} catch (IOException | NoSuchAlgorithmException e) {
			AlertEccezione.mostraEccezione(e);
		}
	}

	/** Il testo del campo con il separatore finale, come Compila e AntTask passano le cartelle. */
	private static String cartella(TextField campo) {
		// Appends the platform separator only when it is missing: /tmp/out becomes /tmp/out/,
		// while /tmp/out/ stays as it is.
		String testo = campo.getText();
		return testo.endsWith(File.separator) ? testo : testo + File.separator;
	}

	@FXML
	public void azioneUpload() {
		String indirizzo = cServer.getText();
		String host = indirizzo.substring(0, indirizzo.indexOf('/'));
		String cartellaRemota = indirizzo.substring(indirizzo.indexOf('/'));
		String khfile = System.getProperty("user.home") + "/.ssh/known_hosts";
		String identityfile = System.getProperty("user.home") + "/.ssh/id_rsa";

		listaMessaggi.getItems().clear();
		JSch jsch = null;
		Session session = null;
		Channel channel = null;
		ChannelSftp canaleSftp = null;

		try {
			jsch = new JSch();
			// Connects over SSH on the standard port 22.
			session = jsch.getSession(cUname.getText(), host, 22);
			session.setPassword(cPwd.getText());
			// Both the password and the key from the user's .ssh folder, if there is one, are
			// offered. The host must already be listed in known_hosts.
			jsch.setKnownHosts(khfile);
			if (new File(identityfile).exists()) {
				jsch.addIdentity(identityfile);
			}
			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			canaleSftp = (ChannelSftp) channel;
		} catch (Exception e) {
			// Without a connection there is nothing to upload.
			AlertEccezione.mostraEccezione(e);
			// Disconnects a half-open session before giving up.
			if (session != null) {
				session.disconnect();
			}
			return;
		}
		try {
			HashMap<String, ArrayList<LogRecord>> giornale = new HashMap<>();
			// The scan's own messages go to a throwaway map; only the list of entries is used.
			ScannerSorgenti scannerSorgenti = new ScannerSorgenti(giornale, cCompilati.getText());
			ArrayList<Sorgente> elencoSorgenti = scannerSorgenti.getElencoFile();

			for (Sorgente oggettoInEsame : elencoSorgenti) {
				String nomeSorgente = cCompilati.getText() + File.separator + oggettoInEsame.nome;
				// Remote paths use '/' whatever the local separator is.
				String nomeDestinazione = cartellaRemota + "/" + oggettoInEsame.nome.replace(File.separatorChar, '/');
				if (oggettoInEsame.cartella) {
					try {
						canaleSftp.mkdir(nomeDestinazione);
					} catch (Exception e) {
						// A failed mkdir is listed and the loop goes on, whereas a failed put ends
						// the whole upload in the outer catch.
						listaMessaggi.getItems().add(new Aggiornamento(oggettoInEsame.nome, new LogRecord(Level.SEVERE, "errore creazione cartella: " + e.getMessage())));
					}
				} else {
					canaleSftp.put(nomeSorgente, nomeDestinazione);
				}
			}
		} catch (Exception e) {
			AlertEccezione.mostraEccezione(e);
		}

		/* Close the connection */
		if (canaleSftp != null) {
			canaleSftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}

	/**
	 * Shows each Aggiornamento as a label whose style class is the level name, such as SEVERE, so
	 * a stylesheet can colour rows by severity; empty rows get no graphic.
	 */
	static class InfoCell extends ListCell<Aggiornamento> {
		@Override
		public void updateItem(Aggiornamento item, boolean empty) {
			// super.updateItem must run first so the cell's item and empty state are up to date.
			super.updateItem(item, empty);
			Label l = new Label();
			if (item != null) {
				l.setText(item.toString());
				l.getStyleClass().add(item.livello.toString()); // aggiungo il
																// tag in
																// maniera
																// discutibile
				setGraphic(l);
			} else {
				setGraphic(null);
			}
		}
	}
}
