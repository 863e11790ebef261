/*
 * Stand-in for the application server's JNDI and EJB container (its initial context factory),
 * which is not rebuilt. A context from it looks up the session beans of META-INF/ejb-jar.xml by
 * the JNDI names of META-INF/weblogic-ejb-jar.xml. The home it hands out creates a bean instance
 * of this JVM, whatever the provider URL, and the remote object calls the bean's method of the
 * same name and parameters, copying arguments and results by serialization as a remote call does.
 */
package weblogic.jndi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return (Context) Proxy.newProxyInstance(loader, new Class<?>[] {Context.class}, (proxy, method, args) -> {
			if (method.getName().equals("lookup")) {
				return lookup(loader, String.valueOf(args[0]));
			} else if (method.getName().equals("close")) {
				return null;
			}
			throw new OperationNotSupportedException(method.getName());
		});
	}

	/** The home of the bean deployed under jndiName. */
	private static Object lookup(ClassLoader loader, String jndiName) throws Exception {
		Map<String, String> jndiNames = read(loader, "META-INF/weblogic-ejb-jar.xml", "weblogic-enterprise-bean", "jndi-name");
		String ejbName = null;
		for (Map.Entry<String, String> e : jndiNames.entrySet()) {
			if (e.getValue().equals(jndiName)) ejbName = e.getKey();
		}
		if (ejbName == null) {
			throw new NameNotFoundException(jndiName);
		}
		Class<?> home = loader.loadClass(read(loader, "META-INF/ejb-jar.xml", "session", "home").get(ejbName));
		final Class<?> remote = loader.loadClass(read(loader, "META-INF/ejb-jar.xml", "session", "remote").get(ejbName));
		final Class<?> beanClass = loader.loadClass(read(loader, "META-INF/ejb-jar.xml", "session", "ejb-class").get(ejbName));
		final String name = ejbName;
		return Proxy.newProxyInstance(loader, new Class<?>[] {home}, (proxy, method, args) -> {
			if (!method.getName().equals("create")) {
				return object(method, name + " home");
			}
			SessionBean bean = (SessionBean) beanClass.getDeclaredConstructor().newInstance();
			bean.setSessionContext(null);
			beanClass.getMethod("ejbCreate").invoke(bean);
			return Proxy.newProxyInstance(loader, new Class<?>[] {remote}, (p, m, a) -> {
				if (m.getDeclaringClass() == Object.class) {
					return object(m, name);
				}
				try {
					Method target = beanClass.getMethod(m.getName(), m.getParameterTypes());
					return copy(loader, target.invoke(bean, (Object[]) copy(loader, a)));
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
			});
		});
	}

	/** toString, hashCode and equals of a home or remote object. */
	private static Object object(Method method, String name) throws OperationNotSupportedException {
		if (method.getName().equals("toString")) return name;
		if (method.getName().equals("hashCode")) return name.hashCode();
		if (method.getName().equals("equals")) return Boolean.FALSE;
		throw new OperationNotSupportedException(method.getName());
	}

	/** A copy made by serialization, as a value crosses a remote call. */
	private static Object copy(final ClassLoader loader, Object value) throws IOException, ClassNotFoundException {
		if (value == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}
		}) {
			return in.readObject();
		}
	}

	/** ejb-name to the text of child of each element of a descriptor. */
	private static Map<String, String> read(ClassLoader loader, String descriptor, String element, String child) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		try (InputStream in = loader.getResourceAsStream(descriptor)) {
			if (in == null) {
				throw new NameNotFoundException(descriptor);
			}
			NodeList beans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(element);
			for (int i = 0; i < beans.getLength(); i++) {
				Element bean = (Element) beans.item(i);
				values.put(text(bean, "ejb-name"), text(bean, child));
			}
		}
		return values;
	}

	private static String text(Element parent, String child) {
		return parent.getElementsByTagName(child).item(0).getTextContent().trim();
	}
}
