package net.dravoza.SimuladorDaemon;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;

/**
 * Thread keeping a single TCP client connection to the MachineDaemon. It retries the connection
 * every second and sends PING after PING_TIME without sending anything.
 */
public class MonederoSocket extends Thread {

	// Tiempo que tiene que pasar sin el MachineDaemon recibir ninguna comunicación antes de enviarle un 'PING'
	private final long PING_TIME = 5 * 1000;
	// MonederoSocket es un singleton
	private static MonederoSocket monSocket;
	// Puerto en el que estará escuchando el TcpServer del MachineDaemon
	private int puerto;
	// Situacion de la máquina expendedora en remoto
	private String serverIP; 

	// El Cliente tiene una unica conexión tcp con el servidor
	private Socket socket = null;
	volatile boolean ejecutar  = true;

	private PrintStream out;
	private Boolean conectado= false;
	private Date ultimaConexion = null;


	/**
	 * Falls back to DEFAULT_MON_PORT and to the loopback address when the properties are absent.
	 */
	protected MonederoSocket() {
		// Leemos los datos de conexion desde el properties: ip y puerto
		Integer valor = ConfigurationManager.getPropertyInt(ConfigurationManager.CONF_MONEDERO_PORT);

		if (valor != null) {
			puerto = valor;
		} else {
			puerto = ConfigurationManager.DEFAULT_MON_PORT;
		}

		serverIP  = ConfigurationManager.getProperty(ConfigurationManager.CONF_SERVER_IP);
		if( serverIP == null )
			serverIP = ConfigurationManager.DEFAULT_SERVER_IP;
		
		ejecutar   = true;
		conectado  = false;
		
	}

	/**
	 * Builds an instance only when none exists. After parar() clears it, the next call picks up
	 * the current settings.
	 */
	public static void loadMonederoSocket() {

		if (monSocket == null) {
			monSocket = new MonederoSocket();
		}

	}

	public static MonederoSocket getMonederoSocket() {
		return monSocket;
	}
	
	////////////////////////// ENVIO DE COMANDOS AL DEMONIO DE LA MÁQUINA /////////////////////
	private boolean enviarComando(String comando){
		System.out.println("CCM: enviado comando "+comando);
		try{
			out.println(comando);
			ultimaConexion = new Date();
			// PrintStream does not throw on write failures; checkError() flushes and reports them.
			// The broken stream and its socket are closed, and clearing conectado makes run()
			// reconnect.
			if(!(out.checkError())) return true;
			else{
				out.close();
				conectado = false;
				SimuladorInterfaz.getSimuladorInterfaz().setEstadoMonCliente(SimuladorInterfaz.SIN_CONEXION);
				return false;
			}	
		}catch(Exception ex){
			SimuladorInterfaz.getSimuladorInterfaz().setEstadoCCMServer(SimuladorInterfaz.ERRORES);
			return false;
		}
	}

	public boolean sendCCMValor(String introducido, String restante) {
		// There is no separator between the parts: ("100", "50") gives
		// "CCM_Valor_Introducido_100CCM_Valor_Restante_50".
		String mensaje = "CCM_Valor_Introducido_"+introducido+"CCM_Valor_Restante_"+restante;
		return enviarComando(mensaje);
	}

	public boolean sendCCMRecargaStart() {
		String mensaje = "CCM_Recarga_Start";
		return enviarComando(mensaje);
	}

	public boolean sendCCMRecargaStop() {
		String mensaje = "CCM_Recarga_Stop";	
		return enviarComando(mensaje);
	}

	public boolean sendCCMProductoOut() {
		String mensaje = "CCM_Producto_OUT";
		return enviarComando(mensaje);
	}

	public boolean sendCCMCommand(String comando) {
		return (enviarComando(comando));
	}

	/**
	 * Closing the socket as well as clearing ejecutar lets run() leave its loops and reach its
	 * shutdown steps.
	 */
	public void parar() {
		ejecutar = false;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		
		// IMPORTANTE: se pone a nulo el monSocket al terminar el hilo, asi cuando se pide
		// el monedero server desde fuera se crea uno nuevo con los datos de conexión actualizados
		// (en el caso de haberse modificado, claro)
		 monSocket = null;
		 
	}

	@Override
	public void run() {

		conectado = false;
		
		while (ejecutar  ) {

			// Mientras no se haya realizado la conexion tratamos de conectar.
			while (!conectado && ejecutar  ) {
				try {

					socket = new Socket(serverIP, puerto);
					out = new PrintStream (socket.getOutputStream());

					conectado = true;
					ultimaConexion = new Date();
					SimuladorInterfaz.getSimuladorInterfaz().setEstadoMonCliente(SimuladorInterfaz.CONECTADO);
					// Una vez conectado notificamos
					SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Conectado con el TcpServer de MachineDaemon", SimuladorInterfaz.TYPE_INFO);

				} catch (IOException e) {
					System.out.println("No es posible abrir conexión con el TcpServer de MachineDaemon: " + e.getMessage());
					SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "No se puede conectar con el TcpServer de MachineDaemon. Reintentando...", SimuladorInterfaz.TYPE_INFO);
					SimuladorInterfaz.getSimuladorInterfaz().setEstadoMonCliente(SimuladorInterfaz.CONECTANDO);
										
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}

				}
			}

			if (conectado) {

				// Example: last send at 10000 ms and now 16000 ms gives 6000 > 5000, so a PING is
				// sent.
				long tiempoSinActividad = (new Date()).getTime() - ultimaConexion.getTime();

				// Si hace más de PING_TIME que no enviamos nada a MachineDaemon, enviamos un ping para comprobar si seguimos conectados y activos
				if (tiempoSinActividad > PING_TIME) {
					// Enviar PING
					enviarComando("PING");
				}
			}
		}
		// Cerramos el canal de escritura y el socket
		System.out.println("Cerrando conexión con el TcpServer");

		// Any exception while closing, including when no connection was ever opened, is ignored.
		try {
			out.close();
			socket.close();
		} catch (Exception e) {
		}

		SimuladorInterfaz.getSimuladorInterfaz().setEstadoMonCliente(SimuladorInterfaz.SIN_CONEXION);
		SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Conexión con TcpServer detenida", SimuladorInterfaz.TYPE_INFO);
		
	}
}
