/*
 * Loads, once, every mapping file listed in a classpath text file, turning each MappedEntity
 * element into a TableDef indexed by target table name, relational table name and entity name.
 * getInstance builds the single instance lazily. Its constructor first obtains the entity
 * repository, which each TableDef needs, and only then loads the files. Lookups by entity class
 * resolve the class's table code to a relational table name and cache the result in a concurrent
 * map.
 */
package com.ibm.sterling.afc.cassandra.meta;

import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

public class Schema {

    private final static String resourcePath = "resources/datastores/cassandra_schema/";
    private final static String fileListPath = resourcePath + "schemas.txt";

    private volatile static Schema _instance;

    public static Schema getInstance() {
        // The unsynchronized check avoids locking after startup; initialize repeats it under the
        // class lock, and the volatile field makes the finished instance visible to other threads.
        if (_instance == null) {
            try {
                initialize();
            } catch (SAXException | IOException | InvalidSchemaException e) {
                // A failed load leaves _instance null, so the next call tries the whole load
                // again.
                throw new RuntimeException(e);
            }
        }
        return _instance;
    }

    public static synchronized void initialize() throws SAXException, IOException, InvalidSchemaException {
        if (_instance == null) {
            _instance = new Schema();
        }
    }

    private Schema() throws SAXException, IOException, InvalidSchemaException {
        // Must come first, because parse hands _entityRepo to every TableDef it builds.
        initializeEntityRepository();
        load();
    }

    // Reads the schema file list and parses each listed file until the first blank line.
    private void load() throws IOException, SAXException, InvalidSchemaException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResource(fileListPath)));) {
            String file = null;
            // The loop also stops at end of file; each remaining line is a file name relative to
            // resourcePath.
            while ((file = reader.readLine()) != null && !(YFCCommon.isVoid(file))) {
                parse(getResource(resourcePath + file));
            }
        }
    }

    protected InputStream getResource(String path) {
        // Resolved from the classpath root through the class loader, which gives null when the
        // resource is absent.
        return Schema.class.getClassLoader().getResourceAsStream(path);
    }

    private HashMap<String, TableDef> tableNameMap = new HashMap<>();
    private HashMap<String, TableDef> relTableNameMap = new HashMap<>();
    private HashMap<String, TableDef> entityNameMap = new HashMap<>();
    /**
     * Concurrent because getTableDefForClass reads it without holding a lock; the three name maps
     * are written only during construction.
     */
    private Map<Class<? extends YFCEntity<?>>, TableDef> classNameMap = new ConcurrentHashMap<>();

    private static EntityRepository _entityRepo;

    private void parse(InputStream fileStream) throws SAXException, IOException, InvalidSchemaException {
        YFCDocument schemaDoc = YFCDocument.parse(fileStream);
        for (YFCElement mappedEntity : schemaDoc.getDocumentElement().getChildElement("MappedEntities")
                .getChildren("MappedEntity")) {
            TableDef def = new TableDef(_entityRepo, mappedEntity);
            // A later table sharing a name with an earlier one replaces it in that map.
            tableNameMap.put(def.getTableName(), def);
            relTableNameMap.put(def.getRelationalTableName(), def);
            entityNameMap.put(def.getMappedEntityName(), def);
        }
    }

    /**
     * Resolves the table definition through the class's static getTableCode method and caches it.
     */
    @SuppressWarnings("unchecked")
    public <DbiT extends YFCEntity<? super DbiT>> TableDef getTableDefForClass(Class<DbiT> clazz) {
        if (classNameMap.containsKey(clazz) == false) {
            // The second containsKey under the lock keeps two threads from both running the
            // reflective lookup for the same class.
            synchronized (classNameMap) {
                if (classNameMap.containsKey(clazz) == false) {
                    try {
                        Method getTableCodeMethod = clazz.getMethod("getTableCode", (Class[]) null);
                        // getTableCode is invoked as a static method, so the receiver is null;
                        // reflection failures, including a missing method, are rethrown unchecked.
                        String tableName = (String) getTableCodeMethod.invoke(null, (Object[]) null);
                        // The code is matched against relational table names. If it matches no
                        // loaded table, nothing is cached and the lookup gives null.
                        TableDef def = getTableDefForRelationalTableName(tableName);
                        if (def != null) classNameMap.put(clazz, def);
                    } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                            | IllegalArgumentException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return classNameMap.get(clazz);
    }

    public TableDef getTableDefForName(String tableName) {
        return tableNameMap.get(tableName);
    }

    public TableDef getTableDefForRelationalTableName(String tableName) {
        return relTableNameMap.get(tableName);
    }

    public TableDef getTableDefForEntity(String entityName) {
        return entityNameMap.get(entityName);
    }

    private static EntityRepository initializeEntityRepository() {
        if (_entityRepo == null) {
            _entityRepo = (EntityRepository) (Object) YFCEntityRepositoryImpl.getInstance();
            // When no repository instance exists yet, the initializer is run and the instance is
            // fetched again.
            if (_entityRepo == null) {
                YFSInitializer.initializeEntityRepository();
                _entityRepo = (EntityRepository) (Object) YFCEntityRepositoryImpl.getInstance();
            }
        }
        return _entityRepo;
    }



}
