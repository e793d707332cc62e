/*
 * Opens MariaDB connection pools lazily and wraps them in jOOQ contexts, one for the main database
 * and one for statistics that falls back to the main context. Each getter uses double-checked
 * locking so one pool per section is built, and connect reads that section's address and
 * credentials from base.yml and runs schema.sql before the context is published. Registered value
 * types are parsed from text through a shared map that each context's converter provider consults
 * when a column is read into such a type.
 */
package net.drasavel.core.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Logger;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.jooq.Converter;
import org.jooq.ConverterProvider;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.DefaultConfiguration;
import org.jooq.impl.DefaultConverterProvider;
import org.jooq.impl.SQLDataType;

/**
 * The databases, through jOOQ: the main one ({@code mysql} in base.yml) and the statistics one
 * ({@code mysql-slave}, the main one when absent). Connected on first use; the first connection
 * runs the statements of the class-path resource {@code schema.sql}.
 */
public final class SQL {
    private static final Logger log = Logger.getLogger(SQL.class.getName());
    /**
     * Keyed by the user type; each function takes whatever jOOQ read from the column and parses
     * its toString.
     */
    private static final Map<Class<?>, Function<Object, ?>> converters = new ConcurrentHashMap<>();
    private static volatile DSLContext jooq;
    private static volatile DSLContext slaveJooq;

    static {
        System.setProperty("org.jooq.no-logo", "true");
        System.setProperty("org.jooq.no-tips", "true");
        // YamlConfig::new resolves to the String constructor here, so a stored YAML column reads
        // back as an in-memory config with no file, and saveToString gives the text to store.
        registerConverter(YamlConfig.class, YamlConfig::new, YamlConfig::saveToString);
    }

    private SQL() {
    }

    public static DSLContext getJooq() {
        if (jooq == null) {
            synchronized (SQL.class) {
                if (jooq == null) {
                    jooq = connect("mysql");
                }
            }
        }
        return jooq;
    }

    public static DSLContext getSlaveJooq() {
        if (slaveJooq == null) {
            synchronized (SQL.class) {
                if (slaveJooq == null) {
                    // Runs under the same lock that getJooq then re-enters; without a mysql-slave
                    // section both fields hold the same context.
                    slaveJooq = ServerUtils.getBaseConfig().contains("mysql-slave") ? connect("mysql-slave") : getJooq();
                }
            }
        }
        return slaveJooq;
    }

    /**
     * Lets the databases hold values of {@code type} as text: bound as {@code toDatabase}'s
     * result, read with {@code record.get(field, type)} through {@code fromDatabase}.
     */
    public static <T> void registerConverter(Class<T> type, Function<String, T> fromDatabase, Function<T, String> toDatabase) {
        // a converted data type is what jOOQ picks for a bind value of this class
        SQLDataType.CLOB.asConvertedDataType(Converter.ofNullable(String.class, type, fromDatabase::apply, toDatabase::apply));
        // This map entry is what ConvertersProvider reads; registering a type again replaces its
        // parser.
        converters.put(type, value -> fromDatabase.apply(value.toString()));
    }

    private static DSLContext connect(String section) {
        Config base = ServerUtils.getBaseConfig();
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName("SQL-" + section);
        hikari.setDriverClassName("org.mariadb.jdbc.Driver");
        hikari.setJdbcUrl("jdbc:mariadb://" + base.getString(section + ".host") + ":" + base.getInt(section + ".port")
                + "/" + base.getString(section + ".database"));
        hikari.setUsername(base.getString(section + ".user"));
        hikari.setPassword(base.getString(section + ".password"));
        hikari.setMaximumPoolSize(10);
        HikariDataSource dataSource = new HikariDataSource(hikari);

        DefaultConfiguration configuration = new DefaultConfiguration();
        configuration.set(dataSource);
        configuration.set(SQLDialect.MYSQL);
        configuration.set(new ConvertersProvider());
        DSLContext context = DSL.using(configuration);
        try {
            runSchema(context);
        } catch (RuntimeException e) {
            // Closing the pool on a schema failure keeps the failed attempt from leaving
            // connections open; jooq stays null, so the next getJooq call tries again from
            // scratch.
            dataSource.close();
            throw e;
        }
        log.info("Подключились к базе " + section);
        return context;
    }

    private static void runSchema(DSLContext context) {
        String schema;
        try (InputStream in = SQL.class.getClassLoader().getResourceAsStream("schema.sql")) {
            // Without a schema.sql resource nothing is executed and the database is used as it is.
            if (in == null) {
                return;
            }
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Не удалось прочитать schema.sql", e);
        }
        // statements end with ';' at the end of a line; "--" lines are comments
        for (String statement : schema.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
            // "CREATE TABLE a (x INT);\n\nCREATE TABLE b (y INT);" splits into two statements, a
            // ';' followed by more text on the same line is no split point, and the blank pieces
            // left by stripped comment lines or trailing whitespace are skipped here.
            if (!statement.isBlank()) {
                context.execute(statement);
            }
        }
    }

    private static final class ConvertersProvider implements ConverterProvider {
        private final ConverterProvider defaults = new DefaultConverterProvider();

        @Override
        @SuppressWarnings("unchecked")
        public <T, U> Converter<T, U> provide(Class<T> databaseType, Class<U> userType) {
            Function<Object, ?> fromDatabase = converters.get(userType);
            if (fromDatabase == null) {
                // Types never registered fall through to jOOQ's default conversions.
                return defaults.provide(databaseType, userType);
            }
            // Only the read direction is provided; converting a user value back through this
            // converter throws UnsupportedOperationException.
            return Converter.ofNullable(databaseType, userType, value -> (U) fromDatabase.apply(value), value -> {
                throw new UnsupportedOperationException("Запись " + userType.getName() + " в базу");
            });
        }
    }
}
