package net.dravoza.SimuladorDaemon;

import javax.swing.WindowConstants;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;

public class SimuladorDaemon implements Daemon, Runnable {

    private Thread simuladorThread = null;
    private volatile boolean stopped = false;

    public void run() {

        while (!stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Esperar a que terminen los threads del simulador
        try {
            // These joins have no timeout, so run() ends only after both server threads finish.
            MonederoSocket.getMonederoServer().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            CCMServer.getCCMServer().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        System.out.println("Destruyendo el simulador");

        simuladorThread = null;

    }

    /**
     * Must run before start(), which only starts the thread created here.
     */
    public void init(DaemonContext arg0) throws DaemonInitException, Exception {

        // Leer propiedades
        ConfigurationManager.loadProperties("config.properties");

        // Activar interfaz
        SimuladorInterfaz interfaz = SimuladorInterfaz.getSimuladorInterfaz();
        // Closing the window ends the whole JVM, bypassing stop().
        interfaz.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        interfaz.pack();
        interfaz.setVisible(true);

        System.out.println("Inicializando simulador");

        if (ConfigurationManager.getPropertyIntBool("autoconnect")) {
            // Iniciar el CCM Server
            System.out.println("Lanzando CCM Server");
            CCMServer.loadCCMServer();
            CCMServer.getCCMServer().start();

            // Iniciar el servidor del monedero
            System.out.println("Lanzando Monedero");
            MonederoSocket.loadMonederoServer();
            MonederoSocket.getMonederoServer().start();
        }

        // Crear el thread
        simuladorThread = new Thread(this);

    }

    public void start() throws Exception {

        System.out.println("Iniciando simulador");

        // Lanzar el thread
        simuladorThread.start();

    }

    public void stop() throws Exception {

        System.out.println("Parando simulador");

        // Volatile, so the run loop sees this flag promptly when stop() is called from the daemon
        // controller's thread.
        stopped = true;
        try {
            // Waits at most one second; run() may still be blocked joining the server threads
            // after this returns.
            simuladorThread.join(1000); // Esperar un segundo para que el thread termine
        } catch (InterruptedException e) {
        }

    }

    public static void main(String[] args) {

        SimuladorDaemon daemon = new SimuladorDaemon();
        try {
            // The context is never read by init, so null is accepted here.
            daemon.init(null);
            daemon.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
