/*
 * Runs, as a thread, a TCP server that plays the CCM side for the machine daemon. Once the thread
 * is started, run opens a ServerSocket on the configured port and serves one connection at a time,
 * answering each known command line with fixed reply lines. It reports state and console messages
 * to SimuladorInterfaz. loadCCMServer and getCCMServer share the static server and serverSocket
 * with run and parar. parar, called from another thread, clears the flag and closes the sockets so
 * that a blocked accept or readLine ends and the loop stops.
 */
package net.dravoza.SimuladorDaemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Clase que gestiona el servidor CCM que se comunica con el daemon y responde a sus comandos
 */
public class CCMServer extends Thread{
	
	/**
	 * Read once in the constructor, so a port changed in the configuration takes effect only on an
	 * instance created later by loadCCMServer.
	 */
	private int puerto;
	/**
	 * Assigned by run, closed and set to null by parar, and checked by loadCCMServer to decide
	 * whether a new instance is needed.
	 */
	public static ServerSocket serverSocket;
	public static CCMServer server;
	/**
	 * Volatile so that the false written by parar on another thread is seen by the loop in run.
	 */
	private volatile boolean ejecutar = true; 
	
	/**
	 * @callergraph
	 * @callgraph
	 * Constructor vacio. El puerto se toma de ConfigurationManager o, si no existe, del puerto por defecto
	 */
    protected CCMServer(){  
    	// getPropertyInt gives null for a missing key, missing configuration or non-numeric text,
    	// so a value such as "abc" falls back to the default port 3000.
    	Integer valor = ConfigurationManager.getPropertyInt(ConfigurationManager.CONF_SERVER_PORT);
    	if (valor != null){
    		this.puerto = valor;
    	}
    	else{
    		this.puerto = ConfigurationManager.DEFAULT_SERVER_PORT;
    	}
    	this.ejecutar = true;
    } 
    
    
    /**
     * @callergraph
     * @callgraph
     * Crea el servidor siempre que no haya un ServerSocket abierto (null o cerrado)
     */
    public static void loadCCMServer(){
    	if (serverSocket == null || serverSocket.isClosed()){
    		server = new CCMServer();
    	} 
    }
        
    
    /**
     * Devuelve el objeto servidor alojado en un hilo.
     * @return server - El objeto conteniendo el servicio
     */
    public static CCMServer getCCMServer(){
    	return(server);
    }
    
    /**
     * Para el servidor CCM
     */
    public void parar(){
    	// The flag is cleared before the sockets are closed, so when the close makes accept or
    	// readLine throw inside run, the loop sees false and exits instead of accepting again.
    	this.ejecutar = false;
    	try{
    		if (this.client != null) this.client.close();
    		if (serverSocket != null) serverSocket.close();
    	}catch (IOException e) {}
    	// With both statics null, the next loadCCMServer builds a fresh instance and getCCMServer
    	// returns null until then.
    	serverSocket=null;
    	server=null;
    	SimuladorInterfaz.getSimuladorInterfaz().setEstadoCCMServer(SimuladorInterfaz.SIN_CONEXION);      	
    }    
    
    /**
     * Per-connection state, replaced on every accepted connection; out is the stream enviarComando
     * writes to.
     */
    private Socket client;
    private PrintStream out;
    private BufferedReader in;
    
	public void run(){
		System.out.println("Ejecutando servidor CCM");
		String aux = "";
		
    	try {
    		System.out.println("Abriendo servidor CCM");    
	        // Fails if the port is already in use; the catch below then marks the state as
	        // ERRORES.
	        serverSocket = new ServerSocket(this.puerto);  
	        SimuladorInterfaz.getSimuladorInterfaz().setEstadoCCMServer(SimuladorInterfaz.ESPERANDO);      	
		    SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "CCM Server iniciado y esperando conexiones", SimuladorInterfaz.TYPE_INFO);

    	} 
    	catch (Exception e){
    		SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "No es posible abrir el servidor CCM" + e.getMessage(), SimuladorInterfaz.TYPE_ERROR);
    		SimuladorInterfaz.getSimuladorInterfaz().setEstadoCCMServer(SimuladorInterfaz.ERRORES);
    		// Clearing the flag skips the accept loop, so run ends after the one-second pause.
    		this.ejecutar = false;
            try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {}
    	}
   		while (this.ejecutar){    		
   			try{
   				// Blocks until the daemon connects or parar closes serverSocket, which throws an
   				// IOException handled below.
   				this.client = serverSocket.accept();  
   				if (this.client.isConnected()){
   					SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "MachineDaemon conectado al CCM Server", SimuladorInterfaz.TYPE_INFO);
   					SimuladorInterfaz.getSimuladorInterfaz().setEstadoCCMServer(SimuladorInterfaz.CONECTADO);      	
   	   				in = new BufferedReader(new InputStreamReader(this.client.getInputStream()));
   	   				out = new PrintStream(client.getOutputStream());
   					// readLine returns null when the daemon closes the connection. The socket is
   					// then closed and the loop goes back to accept.
   					while ((aux = in.readLine()) != null) {
   	     				System.out.println("Recibido del cliente: " + aux);
	  					// Empty lines and lines matching none of the four commands get no reply.
	  					if (!aux.isEmpty()){
	  						if (aux.equals("CCM_Getstatus")){
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("MachineDaemon", "Recibido " + aux, SimuladorInterfaz.TYPE_RECIBIDO);
	  							this.enviarComando("CCM_STATUS_OK");
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Enviada respuesta CCM_Status_OK", SimuladorInterfaz.TYPE_RESPUESTA);
	  						}
	  						else if (aux.startsWith("CCM_Select")){
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("MachineDaemon", "Recibido " + aux, SimuladorInterfaz.TYPE_RECIBIDO);
	  							this.enviarComando("CCM_OK_FILA_COLUMNA");
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Enviada respuesta CCM_OK_FILA_COLUMNA", SimuladorInterfaz.TYPE_RESPUESTA);
	  						}
	  						else if (aux.startsWith("CCM_Write")){
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("MachineDaemon", "Recibido " + aux, SimuladorInterfaz.TYPE_RECIBIDO);
	  							this.enviarComando("CCM_OK_FILA_COLUMNA");
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Enviada respuesta CCM_OK_FILA_COLUMNA", SimuladorInterfaz.TYPE_RESPUESTA);
	  							this.enviarComando("CCM_DESPEDIDA_OK");
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Enviado CCM_DESPEDIDA_OK", SimuladorInterfaz.TYPE_RESPUESTA);	  							
	  						}
	  						else if (aux.equals("CCM_Devolucion")){
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("MachineDaemon", "Recibido CCM_Devolucion", SimuladorInterfaz.TYPE_RECIBIDO);
	  							this.enviarComando("CCM_OK_DEVOLUCION");
	  							SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "Enviada respuesta CCM_OK_DEVOLUCION", SimuladorInterfaz.TYPE_RESPUESTA);
	  						}
	  					}
	   				}    				
	   				this.client.close();
   				}
   			} 
   			catch (IOException e){
   		    	try {
   		    		if (this.client != null) this.client.close();
   		        } catch (IOException e1){
   		          	System.out.println("No es posible cerrar el cliente: " + e1.getMessage());
   		        }   				
   			}
   			finally{
				// Runs after every connection ends, not only after parar, so each disconnection
				// sets SIN_CONEXION and logs this message.
				SimuladorInterfaz.getSimuladorInterfaz().setEstadoCCMServer(SimuladorInterfaz.SIN_CONEXION);      	
	  			SimuladorInterfaz.getSimuladorInterfaz().addConsola("Simulador", "CCM Server detenido", SimuladorInterfaz.TYPE_INFO);
   			}
    	}    	
	} 
	
	/**
	 * PrintStream reports write errors through an error flag rather than exceptions, so a failed
	 * send produces no message here.
	 */
	private void enviarComando(String comando){
		System.out.println("CCM: enviado comando " + comando);
		try{
			this.out.println(comando);			
		}
		catch (Exception e){}
	}
}
