/*
 * JavaFX entry point. It loads the window layout from gui/Interfaccia.fxml, shows it in a 1000 by
 * 600 scene and applies gui/Interfaccia.css; both resources resolve relative to this class's
 * package.
 */
package it.galnetia.ebook;

import java.util.Properties;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * ManagerGrafico. La classe JavaFX che da la possibilita di agire tramite una interfaccia.
 * 
 *
 */
public class ManagerGrafico extends Application {

    public Properties proprieta;

    @Override
    public void start(Stage primaryStage) throws Exception {
        FXMLLoader loader = new FXMLLoader(ManagerGrafico.class.getResource("gui/Interfaccia.fxml"));
        Scene scena = new Scene((Parent) loader.load(), 1000, 600);
        primaryStage.setScene(scena);
        primaryStage.show();
        primaryStage.setTitle("Generazione file libro");
        // The stylesheet list takes URL strings, hence toExternalForm; clearing it first leaves
        // this sheet as the only one.
        scena.getStylesheets().clear();
        scena.getStylesheets().add(getClass().getResource("gui/Interfaccia.css").toExternalForm());
    }

    public static void main(String[] args) {
        launch(args);
    }
}
