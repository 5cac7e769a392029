/*
 * Drives the JavaFX window in the same process. The toolkit is started once, the window opens
 * through ManagerGrafico, the folder fields are filled, and buttons are pressed by their label.
 * Every access to the scene goes through suFx, which queues the work with Platform.runLater and
 * blocks the test thread until it ends. The tests check that listing fills the message list and
 * enables the run button without writing anything, that running writes the site inside the
 * destination, and that a write error opens a dialog. UploadTest reuses these helpers.
 */
package it.galnetia.ebook.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.galnetia.ebook.CompilaTest;
import it.galnetia.ebook.ManagerGrafico;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Prove della finestra: serve un display, per esempio con xvfb-run. */
public class InterfacciaTest {

	@TempDir
	Path tmp;

	Scene scena;

	@BeforeAll
	static void avviaFx() {
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// which happens when several test classes share one JVM.
			Platform.startup(() -> { });
		} catch (IllegalStateException giaAvviato) {
			// un'altra classe di prova ha già avviato JavaFX
		}
		// Without this, hiding the last window in chiudi would shut JavaFX down, and later
		// runLater calls would never run.
		Platform.setImplicitExit(false);
	}

	@AfterEach
	void chiudi() throws Exception {
		suFx(() -> {
			// The windows are copied to an array first, because hiding a window removes it from
			// the live list being walked.
			for (Window w : Window.getWindows().toArray(new Window[0])) {
				w.hide();
			}
			return null;
		});
	}

	/** Esegue sul thread di JavaFX e ne aspetta il risultato. */
	public static <T> T suFx(Callable<T> azione) throws Exception {
		FutureTask<T> compito = new FutureTask<>(azione);
		Platform.runLater(compito);
		// get rethrows a failure of azione as an ExecutionException, so errors on the FX thread
		// fail the test. It raises TimeoutException after 60 seconds instead of hanging.
		return compito.get(60, TimeUnit.SECONDS);
	}

	/** Apre la finestra come fa ManagerGrafico e riempie le cartelle, senza separatore finale. */
	public static Scene apri(String sorgenti, String compilati) throws Exception {
		return suFx(() -> {
			Stage stage = new Stage();
			// start is called directly on a fresh Stage, the same entry point JavaFX calls when
			// the application launches.
			new ManagerGrafico().start(stage);
			((TextField) stage.getScene().lookup("#cSorgenti")).setText(sorgenti);
			((TextField) stage.getScene().lookup("#cCompilati")).setText(compilati);
			return stage.getScene();
		});
	}

	/** Preme il bottone con quel testo, come un clic. */
	public static void premi(Scene scena, String testo) throws Exception {
		suFx(() -> {
			// Buttons are found by style class, and every one whose label matches is fired. fire
			// runs the action handlers on the FX thread inside this same task.
			for (Node n : scena.getRoot().lookupAll(".button")) {
				if (testo.equals(((Button) n).getText())) {
					((Button) n).fire();
				}
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static ListView<Aggiornamento> lista(Scene scena) {
		return (ListView<Aggiornamento>) scena.lookup("#listaMessaggi");
	}

	@Test
	void elencaMostraIMessaggiESenzaScrivere() throws Exception {
		Path libro = CompilaTest.copiaEsempio(tmp);
		Path sito = tmp.resolve("sito");
		scena = apri(libro.toString(), sito.toString());
		premi(scena, "Elenca file da aggiornare");

		// Each list item prints as the file name followed by its status in brackets.
		assertTrue(suFx(() -> lista(scena).getItems().stream().anyMatch(a -> a.toString().equals("02-Variabili.xhtml [file inserito in elenco]"))));
		assertFalse(suFx(() -> scena.lookup("#pEseguiAggiornamento").isDisabled()));
		// Listing alone must leave the destination empty.
		assertEquals(0, sito.toFile().list().length);
		WebEngine motore = ((WebView) scena.lookup("#testoChangelog")).getEngine();
		String testo = "";
		// WebView loads its content in the background, so the test polls up to 300 times at 100
		// ms, about 30 seconds. Each poll reads the document text on the FX thread until the
		// newest month appears.
		for (int i = 0; i < 300 && !testo.contains("maggio 2026"); i++) {
			Thread.sleep(100);
			testo = suFx(() -> motore.getDocument() == null ? "" : motore.getDocument().getDocumentElement().getTextContent());
		}
		assertTrue(testo.contains("2026-05-20 Funzioni: bozza dei primi paragrafi"), testo);
	}

	@Test
	void eseguiScriveIlSitoDentroLaCartella() throws Exception {
		Path libro = CompilaTest.copiaEsempio(tmp);
		Path sito = tmp.resolve("sito");
		scena = apri(libro.toString(), sito.toString());
		suFx(() -> {
			((ComboBox<?>) scena.lookup("#cbColoratore")).getSelectionModel().select(1);
			return null;
		});
		premi(scena, "Elenca file da aggiornare");
		premi(scena, "Esegui aggiornamento");

		// If folder and file name were joined without a separator, the graph would land beside the
		// folder under this name.
		assertFalse(Files.exists(tmp.resolve("sitografo.svg")));
		String svg = CompilaTest.leggi(sito.resolve("grafo.svg"));
		assertTrue(svg.contains("<ellipse class=\"lev"), svg);
		assertTrue(CompilaTest.leggi(sito.resolve("stiliSVG.css")).contains("lev4"));
		assertTrue(CompilaTest.leggi(sito.resolve("02-Variabili.xhtml")).contains("<a href='01-Introduzione.xhtml'>precedente</a>"));
	}

	@Test
	void unErroreSiMostraInUnAvviso() throws Exception {
		Path libro = CompilaTest.copiaEsempio(tmp);
		// la destinazione è un file: scrivere dà IOException
		Path file = Files.writeString(tmp.resolve("file"), "");
		scena = apri(libro.toString(), file.toString());
		suFx(() -> {
			// Enabling the button directly skips the listing step, so the run goes straight to
			// writing into a destination that is a file.
			scena.lookup("#pEseguiAggiornamento").setDisable(false);
			return null;
		});
		premi(scena, "Esegui aggiornamento");
		// An Alert shows in its own window whose scene root is a DialogPane, which is how the
		// error dialog is detected.
		assertTrue(suFx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane)));
	}
}
