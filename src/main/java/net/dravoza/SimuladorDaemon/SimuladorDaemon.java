package net.dravoza.SimuladorDaemon;

import javax.swing.JFrame;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;

/**
 * Lifecycle driven by commons-daemon: init, then start, stop and destroy.
 */
public class SimuladorDaemon implements Daemon, Runnable {

	private Thread simuladorThread = null;
	private volatile boolean stopped = false;
	
	@Override
	public void run() {
		// Keeps the thread alive until stop() sets stopped. The flag is only checked once a
		// second.
		while (!stopped) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
		
		// Waits for both connection threads to end before run() returns.
		try {
			MonederoSocket.getMonederoSocket().join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			CCMServer.getCCMServer().join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() 
	{
		System.out.println("Destruyendo el simulador");
		simuladorThread = null;
	}

	@Override
	public void init(DaemonContext context) throws DaemonInitException, Exception 
	{
		// Loaded first, because the interface and the autoconnect flag read these properties.
		ConfigurationManager.loadProperties("config.properties");
		
		// Por defecto la herencia de JFrame no es visible, ponemos este método para hacerlo visible
		SimuladorInterfaz miSimuInterfaz = SimuladorInterfaz.getSimuladorInterfaz();
		miSimuInterfaz.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		miSimuInterfaz.pack();
		miSimuInterfaz.setVisible(true);
			
		System.out.println("Inicializando simulador");
		
		// Comprobamos si el simulador debe lanzar directamente los procesos de monedero
		// y el servidor CCM
		boolean autoconnect = ConfigurationManager.getPropertyBool(ConfigurationManager.CONF_AUTOCONNECT);
		// When autoconnect is off, neither the CCM server nor the wallet connection is created
		// here.
		if (autoconnect) {
			// Creamos el servidor CCM, que es el que se encargara de escuchar peticiones
			// provenientes del MachineDaemon
			
			System.out.println("Lanzando CCM Server");
			CCMServer.loadCCMServer();
			CCMServer.getCCMServer().start();
			
			// Creamos el monedero
			// El monedero se encargará de enviar al daemon via tcp el valor introducido
			// en comandos CCM
			System.out.println("Lanzando Monedero");			
			MonederoSocket.loadMonederoSocket();
			MonederoSocket.getMonederoSocket().start();
		}
		
		// Only created here; it runs once start() is called.
		simuladorThread = new Thread(this);
	}

	@Override
	public void start() throws Exception 
	{
		System.out.println("Iniciando simulador");
		simuladorThread.start();
	}

	@Override
	public void stop() throws Exception
	{
		System.out.println("Parando simulador");
		stopped = true;
		
		try {
			// Waits at most one second, so stop() can return while run() is still sleeping or
			// joining.
			simuladorThread.join(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Método main para pruebas, el Daemon no lo necesita
	 */
	public static void main(String args[]) {
		SimuladorDaemon daemon = new SimuladorDaemon();
		try {
			// init does not use the context, so null is accepted.
			daemon.init(null);
			daemon.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
