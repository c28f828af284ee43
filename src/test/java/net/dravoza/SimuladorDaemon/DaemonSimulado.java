package net.dravoza.SimuladorDaemon;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;

/**
 * Ayudas de las pruebas: hacen de MachineDaemon con sockets en loopback y buscan los componentes
 * de las ventanas.
 */
final class DaemonSimulado {

	private DaemonSimulado() {
	}

	private static SimuladorInterfaz ventana;

	/** La ventana es única en la JVM: se crea una vez, sin autoconexión, así empieza en "Conectar". */
	static SimuladorInterfaz ventana() {
		if (ventana == null) {
			ConfigurationManager.loadDefaults();
			ConfigurationManager.setProperty(ConfigurationManager.CONF_AUTOCONNECT, false);
			ventana = SimuladorInterfaz.getSimuladorInterfaz();
		}
		return ventana;
	}

	static int puertoLibre() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Conecta con el servidor CCM, reintentando mientras su hilo abre el puerto. */
	static Socket conectar(int puerto) throws Exception {
		for (int i = 0;; i++) {
			try {
				Socket s = new Socket("127.0.0.1", puerto);
				s.setSoTimeout(8000);
				return s;
			} catch (IOException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	static BufferedReader lector(Socket s) throws IOException {
		return new BufferedReader(new InputStreamReader(s.getInputStream()));
	}

	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	static JTextPane consola() {
		return componentes(ventana(), JTextPane.class).get(0);
	}

	static <T extends Component> List<T> componentes(Container raiz, Class<T> tipo) {
		List<T> lista = new ArrayList<>();
		for (Component c : raiz.getComponents()) {
			if (tipo.isInstance(c)) lista.add(tipo.cast(c));
			if (c instanceof Container) lista.addAll(componentes((Container) c, tipo));
		}
		return lista;
	}

	static AbstractButton boton(Container raiz, String texto) {
		for (AbstractButton b : componentes(raiz, AbstractButton.class)) {
			if (texto.equals(b.getText())) return b;
		}
		throw new AssertionError("No hay botón " + texto);
	}
}
