package com.zenbetia.mapsvrprocess;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Converts objects to and from text in three forms: Java serialization wrapped in MIME Base64,
 * XStream XML, and XStream JSON through the Jettison driver. Each method builds its own stream or
 * XStream instance, so calls share no state. On failure, each method prints the stack trace and
 * returns an empty string or null.
 */
public class SerializeConvert {

	public static String writeObject(Object o) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream sOut;
		String result = "";
		try {
			 sOut = new ObjectOutputStream(out);
			 sOut.writeObject(o);
			 sOut.flush();
			 sOut.close();
			 out.close();		
			 // The MIME encoder inserts line breaks, which is why readObject decodes with the
			 // matching MIME decoder.
			 result = Base64.getMimeEncoder().encodeToString(out.toByteArray());
			 return result;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return result;
	}
	
	public static Object readObject(String byteStr) {
		Object object = null;
		try {
			System.out.println(new String(Base64.getMimeDecoder().decode(byteStr), "utf-8"));
			 ByteArrayInputStream in=new ByteArrayInputStream(Base64.getMimeDecoder().decode(byteStr));
			 ObjectInputStream sIn=new ObjectInputStream(in);
			 // The filter accepts classes under the com.zenbetia packages and in the java.base
			 // module, and rejects every other class.
			 sIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.zenbetia.**;java.base/*;!*"));
			 object = sIn.readObject();
			 in.close();
			 sIn.close();
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public static String serializeToXml(Object obj)  {  
        XStream xStream = new XStream();  
        try {  
            return xStream.toXML(obj); 
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
        return "";  
    }
	
	public static Object deSerializeFromXml(String str)  {  
        XStream xStream = new XStream();  
        try {  
            return xStream.fromXML(str);  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
        return null;  
    }  
	
	public static String writeJSON(Object o) {
		XStream xstream = new XStream(new JettisonMappedXmlDriver()); 
		try {  
			// NO_REFERENCES writes a shared object in full at each place it appears rather than as
			// a back-reference; readJSON sets the same mode so that both sides agree.
			xstream.setMode(XStream.NO_REFERENCES);
			return xstream.toXML(o); 
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
        return "";
	}
	
	public static Object readJSON(String json) {
		XStream xstream = new XStream(new JettisonMappedXmlDriver());
		try {
			xstream.setMode(XStream.NO_REFERENCES);
			return xstream.fromXML(json);
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
        return null;
	}
	
}
