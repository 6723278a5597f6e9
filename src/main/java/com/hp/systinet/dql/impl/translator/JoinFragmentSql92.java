package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.FromItem;
import com.hp.systinet.dql.sql.model.Join;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.TableRef;

/**
 * Join fragment building <tt>explicit</tt> joins instead of the <tt>implicit</tt> join construct
 * <pre>
 * from tableA, tableB B where tableA.fk==tableB.id and ...</pre>
 * <p/>
 * Every table reference added after the first from item is wrapped into a {@link Join}, and conditions
 * are put into the <tt>on</tt> part of the last join. Conditions added while there are fewer than two
 * from items are deferred until a join exists or until {@link #finish()} is called.
 * <p/>
 * Query can take one of the following forms:
 * <ul>
 * <li> ... from artifacts A <br>
 * where (conditions)</li>
 * <li> ... from (artifacts A join artifacts B on (join conditions)) join artifacts C on (joins) <br>
 * where (conditions) </li>
 * <li> ... from (artifacts A join artifacts B on (join conditions)) join artifacts C on (joins) join <br>
 * artifacts D on (joins) where (conditions) </li>
 * </ul>
 * <p/>
 *
 */
public class JoinFragmentSql92 extends JoinFragment {

    public JoinFragmentSql92(JoinFragment parent, ArtifactMetadata artifactMetadata) {
        super(parent, artifactMetadata);
    }

    /**
     * These conditions wait here until a second from item exists. The field is a separate
     * condition object, not the inherited list of the same name.
     */
    protected LogicalCondition deferredConditions = new LogicalCondition(LogicalCondition.Operator.AND);

    @Override
    public void addFromItem(FromItem fromItem, String discriminatorColumnValue) {
        //Every table reference after the first from item is added as an explicit join,
        // so that implicit and explicit joins are not mixed in the from part.
        if (fromItems.size() != 0 && fromItem instanceof TableRef) {
            // Only TableRefs after the first item are wrapped. The new Join has no on condition
            // until addCondition supplies one.
            TableRef tableRef = (TableRef) fromItem;
            Join join = new Join(tableRef, null);
            super.addFromItem(join, discriminatorColumnValue);
        } else {
            // The first item and any non-TableRef item, for example an existing Join, is added
            // unchanged.
            super.addFromItem(fromItem, discriminatorColumnValue);
        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Overriden to put the condition into the <tt>on</tt> part of the last join. While there is no join yet,
     * the condition is deferred.
     *
     * @param condition
     */
    @Override
    public void addCondition(Condition condition) {
        final int fromItemsSize = fromItems.size();
        // With fewer than two from items there is no join whose on part can take the condition.
        if (fromItemsSize == 0 || fromItemsSize == 1) {
            //no join to attach the condition to yet
            deferredConditions.addCondition(condition);
        } else {

            // This relies on the last item being a Join, which addFromItem guarantees for
            // TableRefs added after the first item.
            final Join lastJoin = (Join) fromItems.get(fromItemsSize - 1);

            //in case there were other deferred conditions, merge them.
            if (deferredConditions.getConditions().size() != 0) {
                // Deferred conditions are merged before the new one, so they keep their order in
                // the on part.
                lastJoin.setOnCondition(TranslationHelper.mergeConditions(lastJoin.getOnCondition(), deferredConditions));
                // They are cleared so a later call does not merge them into the join again.
                deferredConditions.getConditions().clear();
            }

            //merging the condition created/used by us.
            lastJoin.setOnCondition(TranslationHelper.mergeConditions(lastJoin.getOnCondition(), condition));

        }
    }

    @Override
    public void finish() {
        // Conditions still deferred here had no join to go to, and must be handed to the where
        // part. Call this after the last condition is added.
        if (deferredConditions.getConditions().size() != 0) {
            //hands the deferred conditions over to the where condition ...
            TranslationHelper.mergeConditions(whereCondition, deferredConditions);
            //... and clears them.
            deferredConditions.getConditions().clear();
        }
    }

}
