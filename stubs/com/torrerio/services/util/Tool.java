// Working replacement for the GIS client library's class-path tools (not served by any registry).
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Tool {
    /** The files directly in the class-path folder path ("a/b/c"), from every folder and jar that holds it. */
    public static List<URL> listResource(String path) throws IOException {
        List<URL> urls = new ArrayList<URL>();
        Enumeration<URL> dirs = Tool.class.getClassLoader().getResources(path);
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            if ("file".equals(dir.getProtocol())) {
                File[] files;
                try {
                    files = new File(dir.toURI()).listFiles(File::isFile);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                for (File f : files) {
                    urls.add(f.toURI().toURL());
                }
            } else if ("jar".equals(dir.getProtocol())) {
                JarURLConnection conn = (JarURLConnection) dir.openConnection();
                conn.setUseCaches(false);
                String jar = dir.toString().substring(0, dir.toString().indexOf("!/") + 2);
                try (JarFile jarFile = conn.getJarFile()) {
                    for (Enumeration<JarEntry> en = jarFile.entries(); en.hasMoreElements();) {
                        String name = en.nextElement().getName();
                        if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0
                                && name.length() > path.length() + 1) {
                            urls.add(new URL(jar + name));
                        }
                    }
                }
            }
        }
        return urls;
    }

    /** The named class, or null when it cannot be found or loaded. */
    public static Class<?> safeClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
