package net.dravoza.SimuladorDaemon;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Clase para la gestión de la configuración. Las propiedades se cargan y guardan en el archivo indicado
 * en los métodos loadProperties y saveProperties
 */
public class ConfigurationManager {

	private static Properties configuracion=null;
	
	public static final String CONF_SERVER_PORT="server.port";
	public static final String CONF_SERVER_IP="server.ip";

	public static final String CONF_MONEDERO_PORT="monedero.port";

	public static final String CONF_AUTOCONNECT="autoconnect";


	public static final Integer DEFAULT_SERVER_PORT=3000;
	public static final String DEFAULT_SERVER_IP="127.0.0.1";

	public static final Integer DEFAULT_MON_PORT=3001;
	
	
	private ConfigurationManager(){
	}
	
	
	/**
	 * Actualiza el objeto configuración con el nuevo objeto Properties indicado
	 * @param prop
	 */
	public static void addConfiguration(Properties prop){
		if (configuracion == null){
			configuracion = new Properties();
		}
		if (prop != null){
			for (String key: prop.stringPropertyNames()){
				configuracion.setProperty(key, prop.getProperty(key));
			}
		}
	}
	
	/**
	 * Carga la propiedades del archivo de configuración indicado
	 */
	public static void loadProperties (String file){
		FileInputStream f = null;
		try{
			f = new FileInputStream(file);
			Properties props = new Properties();
			props.load(f);
			addConfiguration(props);
		}catch (Exception e){
			System.out.println ("Error al cargar el archivo de configuración" + e);
			System.out.println ("Cargando opciones por defecto");
	   		loadDefaults();
	   		saveProperties(file);
		}
		finally{
			// When opening failed, f is null. The NullPointerException is swallowed by this catch.
			try {f.close();} catch (Exception e){};
		}
	}
	
	/**
	 * Guarda el objeto de configuración en un archivo de propiedades
	 */
	public static void saveProperties(String file){
		OutputStream f = null;
		try{
			f = new FileOutputStream(file);
			configuracion.store(f, "Valores por defecto");
		
		}catch (Exception e){
			System.out.println ("Error al guardar el archivo de configuración: " + e.getMessage());
		}
		finally {
			try{f.close();} catch (Exception e){};
		}
	}
	
	
	/**
	 * Establece los valores por defecto de la configuración. Si ya hubiera otros establecidos, serían sustituidos o agregados si no existieran.
	 * El uso de este método esta pensado para establecer valores por defecto a propiedades que no estén definidas, y resetear las configuraciones del usuario.
	 * Los valores por defecto establecidos dependerán de la implementación del método.
	 */
	public static void loadDefaults(){
		if (configuracion == null){
			configuracion = new Properties();
		}
		configuracion.setProperty(CONF_SERVER_IP, DEFAULT_SERVER_IP);
		configuracion.setProperty(CONF_SERVER_PORT, DEFAULT_SERVER_PORT.toString());
		configuracion.setProperty(CONF_MONEDERO_PORT, DEFAULT_MON_PORT.toString());
		configuracion.setProperty(CONF_AUTOCONNECT, "true");
	}	
	

	/**
	 * Devuelve si existe dicha propiedad en la colección y, cuyo valor será String
	 * @param prop propiedad
	 * @return String valor
	 */
	public static String getProperty(String prop){
		String valor = null;
		if (configuracion != null){
			valor = configuracion.getProperty(prop);
		}		
		return(valor);
	}
	
	/**
	 * Devuelve si existe dicha propiedad en la colección y, cuyo valor será Integer
	 * @param prop propiedad
	 * @return Integer valor
	 */
	public static Integer getPropertyInt(String prop){
		Integer valor=null;
		if (configuracion != null){
			String aux = configuracion.getProperty(prop);
			if(aux != null){
				try{
					// For example, "3000" gives 3000, while "30a0" logs the error and returns
					// null.
					valor = Integer.valueOf(aux);
				}
				catch (Exception e){
					System.out.println("Error en el valor establecido para la propiedad: " + aux);
				}
			}
		}
		return(valor);	
	}
	
	/**
	 * Devuelve si existe dicha propiedad en la colección y, cuyo valor será Boolean
	 * @param prop propiedad
	 * @return Boolean valor
	 */
	public static Boolean getPropertyBool(String prop){
		Boolean valor=false;
		if (configuracion != null){
			String aux = configuracion.getProperty(prop);
			if(aux != null){
				try{
					// Boolean.valueOf ignores case. "TRUE" gives true, any other text such as
					// "yes" gives false, and a missing key or configuration also gives false.
					valor = Boolean.valueOf(aux);
				}
				catch (Exception e){
					System.out.println("Error en al valor establecido para la propiedad: " + aux);
				}
			}
		}
		return(valor);	
	}
	
	
	/**
	 * Establece una propiedad
	 * @param propiedad String
	 * @param valor String
	 */
	public static void setProperty(String propiedad, String valor){
		// All setters do nothing until a configuration has been loaded or created.
		if (configuracion!=null){
			configuracion.setProperty(propiedad, valor);
		}
	}

	/**
	 * Establece una propiedad
	 * @param propiedad String
	 * @param valor Integer
	 */
	public static void setProperty(String propiedad, Integer valor){
		// valor must not be null once a configuration exists, or toString throws.
		if (configuracion!=null){
			configuracion.setProperty(propiedad, valor.toString());
		}
	}
	
	/**
	 * Establece una propiedad
	 * @param propiedad String
	 * @param valor Boolean
	 */
	public static void setProperty(String propiedad, Boolean valor){
		if (configuracion!=null){
			configuracion.setProperty(propiedad, valor.toString());
		}
	}
	
}
