/*
 * Stands in for the backend's data package databases: a SQLite database file holding one table of text columns, as
 * the app's package import opens it (StorageUtils reads the "recipe" table of the package's .db), written by the
 * served SQLite JDBC driver.
 */
package com.caltarel.meishi.stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

final class SqliteFile {

	private SqliteFile() {
	}

	/** A database with the table name(columns...), all TEXT, holding rows (values by column; null for NULL). */
	static byte[] table(String name, List<String> columns, List<List<String>> rows) {
		File file = null;
		try {
			file = File.createTempFile("package", ".db");
			file.delete();
			StringBuilder create = new StringBuilder("CREATE TABLE ").append(name).append('(');
			StringBuilder insert = new StringBuilder("INSERT INTO ").append(name).append(" VALUES (");
			for (int i = 0; i < columns.size(); i++) {
				create.append(i > 0 ? ", " : "").append(columns.get(i)).append(" TEXT");
				insert.append(i > 0 ? ", ?" : "?");
			}
			Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
			try {
				db.createStatement().execute(create.append(')').toString());
				PreparedStatement row = db.prepareStatement(insert.append(')').toString());
				for (List<String> values : rows) {
					for (int i = 0; i < columns.size(); i++) {
						row.setString(i + 1, values.get(i));
					}
					row.executeUpdate();
				}
			} finally {
				db.close();
			}
			return Files.readAllBytes(file.toPath());
		} catch (IOException | SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}
}
