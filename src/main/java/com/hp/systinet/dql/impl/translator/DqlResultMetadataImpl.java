/*
 * Answers questions about query result columns from two lists indexed in parallel, names and their
 * metadata. Lookups by name go through indexOf, so with duplicate names the first match wins. An
 * unknown name or an out-of-range index throws DqlResultException; the name error also lists the
 * valid names.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.dql.DqlResultException;
import com.hp.systinet.dql.DqlResultMetadata;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

import java.util.List;

/**
 * Sql query result metadata implementation
 */
public class DqlResultMetadataImpl implements DqlResultMetadata {

	private List<String> columnNames;
	private List<ColumnMetadata> columnMetadatas;

	/**
	 * Constructor
	 */
	public DqlResultMetadataImpl(List<String> columnNames,
			List<ColumnMetadata> columnMetadatas) {
		// Both lists are stored as passed in, so position i in one must describe the same column
		// as position i in the other.
		this.columnNames = columnNames;
		this.columnMetadatas = columnMetadatas;
	}

	public List<String> enumerateColumnNames() {
		return columnNames;
	}

	public ColumnMetadata getColumnMetadata(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName));
	}

	public ColumnMetadata getColumnMetadata(int columnIndex) {
		return columnMetadatas.get(checkColumnIndex(columnIndex));
	}

	public int getColumnCount() {
		// Counts the metadata list, not the name list; the two are expected to have the same size.
		return columnMetadatas.size();
	}

	private int checkColumnIndex(int columnIndex) {
		// Accepts 0 to size-1; with three columns, index 3 or -1 throws and reports the index and
		// the size.
		if (columnIndex >= 0 && columnIndex < columnMetadatas.size()) {
			return columnIndex;
		} else {
			throw new DqlResultException(new DqlImplL10n(
					"dqlTranslator.invalidColumnIndex").arg(columnIndex).arg(
					columnMetadatas.size()));
		}
	}

	/**
	 * Returns the column index when the column name is known (throws exception
	 * when the column name doesn't exist).
	 * 
	 * @param columnName
	 *            column name
	 * @return column index
	 */
	private int getColumnIndex(String columnName) {
		int columnIndex = columnNames.indexOf(columnName);
		if (columnIndex == -1) {
			// The message lists every valid name, joined by ", " in enumerateValidColumnNames.
			throw new DqlResultException(new DqlImplL10n(
					"dqlTranslator.unknownColumnName").arg(columnName).arg(
					enumerateValidColumnNames()));
		}
		return columnIndex;
	}

	private String enumerateValidColumnNames() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < columnNames.size(); i++) {
			if (i != 0) {
				result.append(", ");
			}
			result.append(columnNames.get(i));
		}
		return result.toString();
	}
	
	public String getArtifactName(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName))
				.getArtifactName();
	}

	public String getArtifactAlias(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName))
				.getArtifactAlias();
	}

	public DqlPropertyKind getPropertyKind(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName)).getPropertyKind();
	}

	public String getPropertyName(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName)).getPropertyName();
	}

	public SubPropertyDescriptor getSubPropertyDescriptor(String columnName) {
		// Always throws, whatever column is named.
		throw new UnsupportedOperationException("not implemented!");
	}

	public Class<?> getColumnValueClass(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName)).getColumnValueClass();
	}
	
	@Override
	public boolean isMultiple(String columnName) {
		return columnMetadatas.get(getColumnIndex(columnName)).isMultiple();
	}
}
