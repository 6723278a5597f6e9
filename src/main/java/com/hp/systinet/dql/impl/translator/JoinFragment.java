package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.FromItem;
import com.hp.systinet.dql.sql.model.Join;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.dql.sql.model.TableRef;
import com.hp.systinet.dql.sql.model.WrappedFromItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * During building of Join section of the DQL query, there is a need for simple
 * accumulation of all the information from properties needed on each
 * artifact/dimension level. All the information needed to build <tt>from</tt>
 * section of the SQL query is accumulated here.
 * <p/>
 * Join fragments can be nested, i.e. if we had to build a subselect for a
 * multivalued property or if the relation has grouping condition. Combination of
 * join fragments then adds up all of the information in all of the join
 * fragments until we reach the "top" node in this hierarchy (who is referenced
 * via a member variable).
 *
 */
public class JoinFragment {

    /**
     * The items of the <tt>from</tt> part: table references, joins or wrapped
     * from items.
     */
    protected List<FromItem> fromItems = new ArrayList<FromItem>();

    /**
     * The condition of the <tt>where</tt> clause, composed typically from join
     * conditions.
     */
    protected LogicalCondition whereCondition = new LogicalCondition(LogicalCondition.Operator.AND);
    /**
     * Local key in the join.
     */
    protected ColumnRef localForeignKey;
    /**
     * Remote key in the join.
     */
    protected ColumnRef remoteKey;
    /**
     * The deferred conditions.
     */
    protected List<DeferredCondition> deferredConditions = new ArrayList<DeferredCondition>();

    /**
     * Parent of this join fragment.
     */
    private JoinFragment parent;

    /**
     * Artifact metadata connected to this join fragment.
     */
    private ArtifactMetadata artifactMetadata;


    /**
     * The map, mapping table names in current sql query, to their actual table
     * aliases. The keys are used to look from innermost to outermost join
     * fragments, until match is found. Works as environment in compilers.
     */
    private Map<String, TableAlias> tableNameDiscriminatorToAlias = new HashMap<String, TableAlias>();

    /**
     * @param parent           parent of the instance or null if there's no parent
     * @param artifactMetadata metadata used to enhance join fragment instance. It can be <code>null</code>.
     */
    public JoinFragment(JoinFragment parent, ArtifactMetadata artifactMetadata) {
        // A null parent marks the top fragment; alias lookups and containsTable walk up through
        // parent until they reach it.
        this.parent = parent;
        this.artifactMetadata = artifactMetadata;
    }

    /**
     * @return The list of select or table items in the <tt>from</tt> part.
     */
    public List<FromItem> getFromItems() {
        // Callers get a read-only view, so new items must go through addFromItem, which also
        // registers their aliases.
        return Collections.unmodifiableList(fromItems);
    }

    /**
     * Adds the select item to the <tt>from</tt> part. If it is a {@link TableRef},
     * it is also registered in hierarchy, and it can be found from subclauses.
     *
     * @param fromItem
     * @param discriminatorColumnValue
     */
    public void addFromItem(FromItem fromItem, String discriminatorColumnValue) {
        // The list order is the order of the items in the SQL from part.
        fromItems.add(fromItem);
        // Registration happens after adding, and only TableRef items, or Joins that wrap one,
        // create an alias entry.
        registerFromItem(fromItem, discriminatorColumnValue);
    }

    /**
     * Adds multiples of select Items to the <tt>from</tt> part.
     *
     * @param fromItems
     */
    public void addAllFromItems(List<FromItem> fromItems) {
        for (FromItem fromItem : fromItems) {
            this.addFromItem(fromItem, null);
        }
    }

    /**
     * Adds a condition to the <tt>where</tt>.
     * <p/>
     * {@link JoinFragmentSql92} overrides this to put the condition into the
     * explicit join construct
     * <pre>
     * from tableA JOIN tableB B ON tableA.fk==tableB.id and ... </pre>
     * instead of the <tt>implicit</tt> one
     * <pre>
     * from tableA, tableB B where tableA.fk==tableB.id and ...</pre>
     *
     * @param condition condition to add
     */
    public void addCondition(Condition condition) {
        whereCondition.addCondition(condition);
    }


    /**
     * Opposite to {@link  #addFromItem(com.hp.systinet.dql.sql.model.FromItem, String)},
     * this method allows to hook into join fragment adding process,
     * and possibly extra things being done, such as transfering deferredConditions
     * from the join fragment to actual <code>where</code> condition.
     * <p/>
     * This method is also for subclasses only.
     */
    public void finish() {
        //nothing to do for ANSI join fragment.
    }

    /**
     * @return The logical condition in the <tt>where</tt> part.
     */
    public LogicalCondition getWhereCondition() {
        return whereCondition;
    }

    /**
     * This replaces the condition object itself, so later append and wrapFromItems calls work on
     * the new one.
     */
    public void setWhereCondition(LogicalCondition whereCondition) {
        this.whereCondition = whereCondition;
    }

    /**
     * @return The member variable containing the local key for <tt>join</tt> with
     *         next join fragment in the bottom up direction.
     */
    public ColumnRef getLocalForeignKey() {
        return localForeignKey;
    }

    /**
     * @param localForeignKey The member variable containing the local key for
     *                        <tt>join</tt> with next join fragment in the bottom up direction.
     */
    public void setLocalForeignKey(ColumnRef localForeignKey) {
        this.localForeignKey = localForeignKey;
    }

    /**
     * @return the member variable containing the remote key for the join of
     *         current join fragment.
     */
    public ColumnRef getRemoteKey() {
        return remoteKey;
    }

    /**
     * @param remoteKey The member variable containing the remote key for the join
     *                  of current join fragment.
     */
    public void setRemoteKey(ColumnRef remoteKey) {
        this.remoteKey = remoteKey;
    }

    /**
     * @return The parent of the current join fragment.
     */
    public JoinFragment getParent() {
        return parent;
    }

    /**
     * Registers select item into the actual environment of aliases.
     *
     * @param fromItem
     * @param discriminatorColumnValue
     * @see #registerTableRef(com.hp.systinet.dql.sql.model.TableRef, String)
     * @see #tableNameDiscriminatorToAlias
     */
    private void registerFromItem(FromItem fromItem, String discriminatorColumnValue) {
        if (fromItem instanceof TableRef) {
            // The discriminator value becomes part of the key, so the same table under different
            // values gets separate aliases.
            registerTableRef((TableRef) fromItem, discriminatorColumnValue);
        } else if (fromItem instanceof Join) {
            // A Join registers the item it wraps, so a table added as an explicit join is still
            // found by its name. Other from items, such as wrapped items, register nothing.
            FromItem divedFromItem = ((Join) fromItem).getFromItem();
            registerFromItem(divedFromItem, discriminatorColumnValue);
        }
    }

    /**
     * Puts table name + discriminator column value as key, alias as value into
     * the map (this is the place where an environment record is created).
     *
     * @param tableRef
     * @param discriminatorColumnValue
     * @see #tableNameDiscriminatorToAlias
     */
    private void registerTableRef(TableRef tableRef, String discriminatorColumnValue) {
        // A second table with the same name and discriminator in this fragment replaces the
        // earlier alias.
        tableNameDiscriminatorToAlias.put(hashDiscriminator(tableRef.getName(), discriminatorColumnValue), tableRef.getAlias());
        if (artifactMetadata != null) {
            // The table name is also recorded in the artifact metadata, when there is one.
            artifactMetadata.getTableNames().add(tableRef.getName());
        }
    }

    /**
     * Finds the {@link TableAlias} for the table with given name and the given
     * discriminator column value. If there is no such alias, tries the same on
     * the parent and repeats if necessary.
     *
     * @param tableName
     * @param discriminatorColumnValue
     * @return the found alias or <code>null</code>
     */
    public TableAlias getTableAlias(String tableName, String discriminatorColumnValue) {
        // The local map is searched first, so an inner fragment's alias hides an outer one with
        // the same key.
        TableAlias alias = tableNameDiscriminatorToAlias.get(hashDiscriminator(tableName, discriminatorColumnValue));
        if (alias == null && parent != null) {
            alias = parent.getTableAlias(tableName, discriminatorColumnValue);
        }
        return alias;
    }

    /**
     * Looks recursively all of the associated join fragments, starting from current instance until the top join fragment
     * in hierarchy.
     *
     * @param actualTableName
     * @param discriminatorColumnValue
     * @return <code>true</code> in case the join fragment's hierarchy contains read table
     */
    public boolean containsTable(String actualTableName, String discriminatorColumnValue) {
        // This stops at the first fragment that has the key, checking local before parent.
        return tableNameDiscriminatorToAlias.containsKey(hashDiscriminator(actualTableName, discriminatorColumnValue)) ||
                (parent != null && parent.containsTable(actualTableName, discriminatorColumnValue));

    }

    /**
     * Looks at the local map of the join fragment.
     *
     * @param actualTableName
     * @param discriminatorColumnValue
     * @return <code>true</code> in case the local join fragment contains read table
     */
    public boolean containsTableLocally(String actualTableName, String discriminatorColumnValue) {
        // Unlike containsTable, this never consults the parent.
        return tableNameDiscriminatorToAlias.containsKey(hashDiscriminator(actualTableName, discriminatorColumnValue));
    }


    /**
     * Appends the content <code>fromItems</code> and <code>whereCondition</code> to the
     * current join fragment.
     *
     * @param relationJoinFragment join fragment to apped. If <code>null</code>, nothing is appended.
     */
    public void append(JoinFragment relationJoinFragment) {
        if (relationJoinFragment != null) {
            // Only from items and where conditions are copied. The appended fragment's aliases,
            // keys and deferred conditions are not, so getTableAlias here will not find its
            // tables.
            this.fromItems.addAll(relationJoinFragment.fromItems);
            // Conditions go straight into whereCondition and do not pass through an overridden
            // addCondition.
            this.whereCondition.addConditions(relationJoinFragment.whereCondition.getConditions());
        }
    }

    /**
     * Concatenate given table name and value and returns only the name if value
     * is null.
     * <p/>
     * For example
     * <pre>table_name</pre> for no discriminator column value
     * or <pre>table_name/value</pre> for any discriminator column value.
     *
     * @param tableName
     * @param discriminatorColumnValue
     * @return Hash of given name + value.
     */
    private String hashDiscriminator(String tableName, String discriminatorColumnValue) {
        // For example, table "artifacts" with a null value gives "artifacts", and with value "x"
        // gives "artifacts/x".
        return tableName + (discriminatorColumnValue == null ? "" : "/" + discriminatorColumnValue);
    }

    /**
     * Wraps from items into {@link com.hp.systinet.dql.sql.model.WrappedFromItems}.
     *
     * @return the created wrapped join or <code>null</code> if there is at most one from item
     */
    public FromItem wrapFromItems() {
        // With zero or one item, nothing is wrapped, the list is unchanged and null is returned.
        if (fromItems.size() > 1) {
            FromItem wrappedItems = new WrappedFromItems(fromItems);
            // Where conditions are moved into the on part of the last join only if that item is a
            // Join. Otherwise they stay in the where part.
            if (!whereCondition.getConditions().isEmpty()) {
                FromItem lastItem = fromItems.get(fromItems.size() - 1);
                if (lastItem instanceof Join) {
                    Join join = (Join) lastItem;
                    join.setOnCondition(TranslationHelper.mergeConditions(join.getOnCondition(), whereCondition));
                    // The where condition is reset so the moved conditions are not written a
                    // second time.
                    whereCondition = new LogicalCondition(LogicalCondition.Operator.AND);
                }
            }
            //a floor-cleaning in order not to serialize from items twice
            this.fromItems = new ArrayList<FromItem>();
            // Afterwards the list holds only the wrapper, which owns the previous list. The alias
            // map is untouched, so earlier tables are still found.
            this.fromItems.add(wrappedItems);
            return wrappedItems;
        }
        return null;
    }

    public ArtifactMetadata getArtifactMetadata() {
        return artifactMetadata;
    }

    public List<DeferredCondition> getDeferredConditions() {
        return deferredConditions;
    }
}
