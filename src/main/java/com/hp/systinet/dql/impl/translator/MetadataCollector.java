/*
 * Derives result-column metadata (value class, property kind and, where available, SDM artifact
 * and property names) for a DQL statement by walking its tree bottom-up. Most handlers first call
 * the superclass so that child nodes are processed, then read each child's list from its node
 * context under the columnMetadata key and store a derived list on their own node. The
 * actualDqlNode field tracks the innermost select statement or select part being walked, so
 * property references resolve against the right traverse context and the outer one is restored
 * afterwards. processMetadataCollection is the entry point; the three registries must be injected
 * before it is called.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.ColumnMetadata;
import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.DqlPropertyKind;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.impl.service.ColumnMetadataImpl;
import com.hp.systinet.dql.impl.translator.functions.DqlFunction;
import com.hp.systinet.dql.impl.translator.functions.DqlFunctionRegistry;
import com.hp.systinet.dql.impl.virtual.unifiedregistry.model.CustomizableModelMultiRegistry;
import com.hp.systinet.dql.model.AbstractDqlNode;
import com.hp.systinet.dql.model.BinaryExpression;
import com.hp.systinet.dql.model.CaseExpression;
import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.model.FunctionExpression;
import com.hp.systinet.dql.model.NullExpression;
import com.hp.systinet.dql.model.NumberExpression;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectItem;
import com.hp.systinet.dql.model.SelectPart;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.SqlFragment;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.SubselectCouple;
import com.hp.systinet.dql.model.UnaryExpression;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.dql.model.WhenClause;
import com.hp.systinet.dql.model.WrappedExpression;
import com.hp.systinet.dql.model.WrappedSelectPart;
import com.hp.systinet.dql.util.DqlHandler;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Required;

public class MetadataCollector extends DqlHandler<TraverseTreeContext> {

    /**
     * The select statement or select part whose TraverseContext property references are resolved
     * against; handleSelect and handleSelectPart save and restore it, so after a nested select
     * finishes, later references in the outer query use the outer context again.
     */
    private DqlNode actualDqlNode;

    /**
     * Node-context key under which every handled node stores a List<ColumnMetadata>, with one
     * entry per output column, so a select item backed by an SQL fragment with several identifiers
     * can contribute several entries.
     */
    private static final String COLUMN_METADATA = "columnMetadata";

    /**
     * Looked up by lower-cased function name in handleFunctionExpression to compute a function's
     * result class from its argument classes.
     */
    private DqlFunctionRegistry functionRegistry;

    /**
     * Reference registry used by isPropertyVirtual: a property counts as model-backed only when
     * this registry defines an equal descriptor for it.
     */
    private ArtifactRegistry originalARegistry;

    /**
     * Maps native SQL fragment type names to simple Java classes in createColumnMetadataForNative.
     */
    private PropertyTypeRegistry propertyTypeRegistry;

    @Required
    public void setFunctionRegistry(DqlFunctionRegistry functionRegistry) {
        this.functionRegistry = functionRegistry;
    }

    @Required
    public void setOriginalARegistry(ArtifactRegistry originalARegistry) {
        this.originalARegistry = originalARegistry;
    }

    @Required
    public void setPropertyTypeRegistry(PropertyTypeRegistry propertyTypeRegistry) {
        this.propertyTypeRegistry = propertyTypeRegistry;
    }

    /**
     * Walks the whole statement, then pairs the metadata list stored on the root node with the
     * exposed column names of the root's select context; the two lists come from separate sources
     * and are returned side by side.
     */
    public Pair<List<ColumnMetadata>, List<String>> processMetadataCollection(DqlStatement dql, TraverseTreeContext treeContext) {
        handleDql(dql, treeContext);
        // handleSelect copies the select part's list onto the statement node, which is what makes
        // it readable from the root here.
        List<ColumnMetadata> columnMetas = (List<ColumnMetadata>) ((AbstractDqlNode) dql).getNodeContext().get(COLUMN_METADATA);

        TraverseContext context = treeContext.getTraverseContext(dql);
        List<PropertyMetadata> exposedColumns = context.getSelectContext().getExposedColumns();
        List<String> columnNames = new ArrayList<String>(exposedColumns.size());
        for (PropertyMetadata exposedColumn : exposedColumns) {
            // Each exposed external name is normalized by TranslationHelper before being returned,
            // so callers receive names in the same form the translator uses elsewhere.
            columnNames.add(TranslationHelper.normalizeIdentifier(exposedColumn.getExternalName()));
        }
        return new Pair<List<ColumnMetadata>, List<String>>(columnMetas, columnNames);
    }

    @Override
    protected void handleSelect(SelectStatement select, TraverseTreeContext traverseTreeContext) {
        if (select == null) return;

        // The previous node is kept so that a subselect nested inside an expression does not leave
        // actualDqlNode pointing at the inner select once its traversal returns.
        DqlNode oldActualNode = this.actualDqlNode;
        this.actualDqlNode = select;
        super.handleSelect(select, traverseTreeContext);
        // The statement itself has no columns of its own; it takes over the list computed for its
        // select part.
        select.getNodeContext().put(COLUMN_METADATA, ((AbstractDqlNode) select.getSelectPart()).getNodeContext().get(COLUMN_METADATA));
        this.actualDqlNode = oldActualNode;
    }

    @Override
    protected void handleSelectPart(SelectPart selectPart, TraverseTreeContext traverseTreeContext) {
        if (selectPart == null) return;

        DqlNode oldActualNode = this.actualDqlNode;
        this.actualDqlNode = selectPart;
        super.handleSelectPart(selectPart, traverseTreeContext);
        TraverseContext context = traverseTreeContext.getTraverseContext(selectPart);
        // Besides the node context, the list is published into the select context so that later
        // translation stages reading the TraverseContext can reach it.
        context.getSelectContext().setColumnMetadata((List<ColumnMetadata>) ((AbstractDqlNode) selectPart).getNodeContext().get(COLUMN_METADATA));
        this.actualDqlNode = oldActualNode;
    }

    @Override
    protected void handleSubselectCouple(SubselectCouple subselectCouple, TraverseTreeContext traverseTreeContext) {
        if (subselectCouple == null) return;

        super.handleSubselectCouple(subselectCouple, traverseTreeContext);

        SelectPart part1 = subselectCouple.getSelectPart1();
        SelectPart part2 = subselectCouple.getSelectPart2();
        List<ColumnMetadata> metas1 = (List<ColumnMetadata>) ((AbstractDqlNode) part1).getNodeContext().get(COLUMN_METADATA);
        List<ColumnMetadata> metas2 = (List<ColumnMetadata>) ((AbstractDqlNode) part2).getNodeContext().get(COLUMN_METADATA);
        // Set operations need the same column count on both sides; a mismatch fails translation
        // with the operator name in the message.
        if (metas1.size() != metas2.size()) {
            throw new DqlTranslateException(new DqlImplL10n("columnsInSelectsDoesNotMatch").arg(subselectCouple.getOperator().toString()));
        }

        // Columns are merged position by position; for example Integer with Double gives Double,
        // Integer with BigInteger gives BigInteger, and String with Integer gives metadata with no
        // known class.
        List<ColumnMetadata> resultMetas = new ArrayList<ColumnMetadata>();
        int i = 0;
        for (ColumnMetadata colMeta1 : metas1) {
            ColumnMetadata colMeta2 = metas2.get(i);
            Class class1 = colMeta1.getColumnValueClass();
            Class class2 = colMeta2.getColumnValueClass();
            ColumnMetadata resultMeta;
            // Equal metadata on both sides is reused as is, keeping any SDM artifact and property
            // information.
            if (colMeta1.equals(colMeta2)) {
                resultMeta = colMeta1;
            } else if (colMeta1.isClassKnown() && colMeta2.isClassKnown()) {
                if (class1.equals(class2)) {
                    // Same class but different metadata: the first side is kept when it carries
                    // SDM metadata, otherwise only its class and kind are carried over.
                    if (colMeta1.isSdmMetadataKnown()) {
                        resultMeta = colMeta1;
                    } else {
                        resultMeta = new ColumnMetadataImpl(colMeta1.getColumnValueClass(), colMeta1.getPropertyKind());
                    }
                } else if (Number.class.isAssignableFrom(class1) && Number.class.isAssignableFrom(class2)) {
                    // Double > BigInteger > Integer
                    if (Double.class.isAssignableFrom(class1) || Double.class.isAssignableFrom(class2)) {
                        resultMeta = new ColumnMetadataImpl(Double.class, DqlPropertyKind.ComputedProperty);
                    }
                    else if (BigInteger.class.isAssignableFrom(class1) || BigInteger.class.isAssignableFrom(class2)) {
                        resultMeta = new ColumnMetadataImpl(BigInteger.class, DqlPropertyKind.ComputedProperty);
                    }
                    else {
                        // Any other pair of Number subclasses, neither of them Double or
                        // BigInteger, falls through to Integer.
                        resultMeta = new ColumnMetadataImpl(Integer.class, DqlPropertyKind.ComputedProperty);
                    }
                } else {
                    // Two known classes that are neither equal nor both numeric cannot be
                    // reconciled, so the column's class is left unknown.
                    resultMeta = new ColumnMetadataImpl(null);
                }
            } else if (colMeta1.isClassKnown()) {
                resultMeta = colMeta1;
            } else if (colMeta2.isClassKnown()) {
                resultMeta = colMeta2;
            } else {
                // Both classes unknown: only the first side's property kind is kept.
                resultMeta = new ColumnMetadataImpl(colMeta1.getPropertyKind());
            }
            resultMetas.add(resultMeta);
            i++;
        }
        subselectCouple.getNodeContext().put(COLUMN_METADATA, resultMetas);
    }

    @Override
    protected void handleWrappedSelectPart(WrappedSelectPart wrappedSelectPart, TraverseTreeContext traverseTreeContext) {
        if (wrappedSelectPart == null) return;

        super.handleWrappedSelectPart(wrappedSelectPart, traverseTreeContext);
        // Parentheses around a select part do not change its columns, so the inner list is shared
        // unchanged.
        List<ColumnMetadata> metas = (List<ColumnMetadata>) ((AbstractDqlNode) wrappedSelectPart.getSelectPart()).getNodeContext().get(COLUMN_METADATA);
        wrappedSelectPart.getNodeContext().put(COLUMN_METADATA, metas);
    }

    @Override
    protected void handleSubselect(Subselect subselect, TraverseTreeContext traverseTreeContext) {
        if (subselect == null) return;

        // Only the select items are visited here and super.handleSubselect is not called; each
        // item computes its own list before the lists are concatenated below.
        List<SelectItem> selectItems = subselect.getSelectItems();
        if (selectItems != null) {
            for (SelectItem item : selectItems) {
                handleSelectItem(item, traverseTreeContext);
            }
        }

        List<ColumnMetadata> colMetas = new ArrayList<ColumnMetadata>();
        // The list is stored before it is filled; since the same instance is stored, the entries
        // added in the loop below are visible through the node context.
        subselect.getNodeContext().put(COLUMN_METADATA, colMetas);
        for (SelectItem selectItem : subselect.getSelectItems()) {
            // Items are concatenated in order, so an item that yields several columns adds several
            // consecutive entries.
            colMetas.addAll((List<ColumnMetadata>) selectItem.getNodeContext().get(COLUMN_METADATA));
        }
    }

    @Override
    protected void handleSelectItem(SelectItem selectItem, TraverseTreeContext traverseTreeContext) {
        if (selectItem == null) return;

        super.handleSelectItem(selectItem, traverseTreeContext);
        // A select item has exactly the columns of its expression.
        List<ColumnMetadata> colMetas = (List<ColumnMetadata>) ((AbstractDqlNode) selectItem.getExpression()).getNodeContext().get(COLUMN_METADATA);
        selectItem.getNodeContext().put(COLUMN_METADATA, colMetas);
    }

    /**
     * Returns true unless the property exists unchanged in the original registry: a null
     * descriptor, a descriptor that reports itself virtual, an artifact unknown there, a property
     * not defined there or a differing descriptor all count as virtual.
     */
    private boolean isPropertyVirtual(ArtifactDescriptor artifact, PropertyDescriptor property) {
        if (property == null) return true;

        // Descriptors coming from the customizable multi-registry know their own status, so the
        // original registry is not consulted for them.
        if (property instanceof CustomizableModelMultiRegistry.PropertyDescriptorDelegate) {
            return ((CustomizableModelMultiRegistry.PropertyDescriptorDelegate) property).isVirtual();
        }

        // The artifact is matched by SDM name, not by identity, because the descriptor passed in
        // may come from another registry.
        ArtifactDescriptor origArtifact = originalARegistry.getArtifactDescriptor(artifact.getSdmName());
        if (origArtifact == null) return true;
        if (!origArtifact.isPropertyDefined(property.getSdmName())) return true;

        PropertyDescriptor origProperty = origArtifact.getPropertyDescriptor(property.getSdmName());
        // A property of the same name whose descriptor is not equal to the one in use is treated
        // as virtual.
        if (!origProperty.equals(property)) return true;

        return false;
    }

    @Override
    protected void handlePropertyRef(PropertyRef propertyRef, TraverseTreeContext traverseTreeContext) {
        if (propertyRef == null) return;

        super.handlePropertyRef(propertyRef, traverseTreeContext);

        // Resolution uses actualDqlNode rather than the reference itself, which is why the select
        // handlers must set it before descending.
        TraverseContext context = traverseTreeContext.getTraverseContext(actualDqlNode);
        // The select context is expected to hold metadata for every property reference reached
        // during the walk.
        PropertyMetadata propertyMetadata = context.getSelectContext().getPropertyMetadata(propertyRef);

        PropertyDescriptor propDescr = propertyMetadata.getPropertyDescriptor();
        String artifactAlias = propertyMetadata.getArtifactId();
        DqlPropertyKind kind;
        Class columnClass;
        ArtifactDescriptor artifactDescr = propertyMetadata.getArtifactDescriptor();
        String[] subPropertyNameParts = null;

        // A reference without a property descriptor is treated as computed, and its name, class
        // and sub-property path stay unset.
        if (propDescr == null) {
            kind = DqlPropertyKind.ComputedProperty;
            columnClass = null;
            // rest of metadata remains null
        } else if (propDescr.getPropertyKind() == PropertyKind.PRIMITIVE_WRAPPER) {
            columnClass = propDescr.getPropertyTypeDescriptor().getSimplePropertyClass();
            if (artifactDescr != null && !isPropertyVirtual(artifactDescr, propDescr))
                kind = DqlPropertyKind.ModelProperty;
            else
                kind = DqlPropertyKind.VirtualProperty;
        } else {
            // For compound properties a sub-property path is built; for example, an aliased
            // property p with sub-properties [a] plus the reference's own sub-properties [b] gives
            // [p, a, b], and dropping the head leaves [a, b].
            List<String> propertyNameList = new LinkedList<String>();

            // When the reference goes through a fixed alias, the path starts from the aliased
            // property so that its own sub-property names are not lost.
            FixedPropertyMetadata fixedPropertyMetadata = propertyMetadata.getFixedPropertyMetadata();
            if (fixedPropertyMetadata != null) {
                PropertyMetadata aliasedPropertyMetadata = fixedPropertyMetadata.getPropertyMetadata();
                propertyNameList.add(aliasedPropertyMetadata.getPropertyName());
                if (aliasedPropertyMetadata.getSubPropertyNames() != null) propertyNameList.addAll(aliasedPropertyMetadata.getSubPropertyNames());
            } else {
                propertyNameList.add(propertyMetadata.getPropertyName());
            }

            if (propertyMetadata.getSubPropertyNames() != null) propertyNameList.addAll(propertyMetadata.getSubPropertyNames());
            // drop the property name, keeping only the sub-property path
            propertyNameList.remove(0);

            subPropertyNameParts = propertyNameList.toArray(new String[propertyNameList.size()]);

            SubPropertyDescriptor subProperty = propertyMetadata.getSubPropertyDescriptor();
            // The column class comes from the resolved sub-property's field, not from the
            // top-level property type.
            columnClass = subProperty.getFieldClass();
            if (isPropertyVirtual(artifactDescr, propDescr))
                kind = DqlPropertyKind.VirtualProperty;
            else
                kind = DqlPropertyKind.ModelSubProperty;
        }
        
        // When no artifact descriptor is available the artifact name is given as "-"; the property
        // descriptor itself is also stored in the metadata.
        ColumnMetadataImpl colMetadata = new ColumnMetadataImpl(propDescr == null ? null : propDescr.getSdmName(), artifactAlias, artifactDescr == null ? "-"
                : artifactDescr.getSdmName(), columnClass, kind, propDescr);
        // Only compound properties get a sub-property path; primitive and computed columns leave
        // it unset.
        if (subPropertyNameParts != null) colMetadata.setSubPropertyName(subPropertyNameParts);
        // A property reference always yields exactly one column.
        propertyRef.getNodeContext().put(COLUMN_METADATA, Arrays.asList(colMetadata));
    }

    @Override
    protected void handleBinaryExpression(BinaryExpression binaryExpression, TraverseTreeContext traverseTreeContext) {
        if (binaryExpression == null) return;

        super.handleBinaryExpression(binaryExpression, traverseTreeContext);
        List<ColumnMetadata> expr1meta = (List<ColumnMetadata>) ((AbstractDqlNode) binaryExpression.getExpression1()).getNodeContext().get(COLUMN_METADATA);
        List<ColumnMetadata> expr2meta = (List<ColumnMetadata>) ((AbstractDqlNode) binaryExpression.getExpression2()).getNodeContext().get(COLUMN_METADATA);

        // Both operands must yield exactly one column each, so a multi-column subselect or SQL
        // fragment used as an operand fails translation.
        if (expr1meta.size() != 1 || expr2meta.size() != 1) throw new DqlTranslateException(new DqlImplL10n("numberOfParametersOfBinaryOperationIsIncorrect"));

        BinaryExpression.Operator operator = binaryExpression.getOperator();
        if (operator.equals(BinaryExpression.Operator.CONCAT)) {
            // concatenation always yields a String
            binaryExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) new ColumnMetadataImpl(String.class, DqlPropertyKind.ComputedProperty)));
        } else if (operator.equals(BinaryExpression.Operator.DIVIDE)) {
            // division always yields a Double
            binaryExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) new ColumnMetadataImpl(Double.class, DqlPropertyKind.ComputedProperty)));
        } else {
            // Every operator other than CONCAT and DIVIDE widens numerically, comparing exact
            // classes: Double wins, then BigInteger, otherwise Integer; for example Integer +
            // BigInteger gives BigInteger.
            ColumnMetadata colMeta;
            if (expr1meta.get(0).isClassKnown() && expr2meta.get(0).isClassKnown()) {
                if (expr1meta.get(0).getColumnValueClass().equals(Double.class) || expr2meta.get(0).getColumnValueClass().equals(Double.class)) {
                    colMeta = new ColumnMetadataImpl(Double.class, DqlPropertyKind.ComputedProperty);
                } else if (expr1meta.get(0).getColumnValueClass().equals(BigInteger.class) || expr2meta.get(0).getColumnValueClass().equals(BigInteger.class)) {
                    colMeta = new ColumnMetadataImpl(BigInteger.class, DqlPropertyKind.ComputedProperty);
                } else {
                    colMeta = new ColumnMetadataImpl(Integer.class, DqlPropertyKind.ComputedProperty);
                }
            } else {
                colMeta = new ColumnMetadataImpl(DqlPropertyKind.ComputedProperty); // plus, minus, multiple without known metadata
            }
            binaryExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) colMeta));
        }
    }

    @Override
    protected void handleNumberExpression(NumberExpression numberExpression, TraverseTreeContext traverseTreeContext) {
        if (numberExpression == null) return;

        super.handleNumberExpression(numberExpression, traverseTreeContext);
        // Double is the default; it is replaced by Integer only when the literal parses as an int,
        // so "42" becomes Integer while "3.5" and "3000000000", which is beyond the int range,
        // stay Double.
        ColumnMetadata colMetadata = new ColumnMetadataImpl(Double.class, DqlPropertyKind.ComputedProperty);
        try {
            Integer.parseInt(numberExpression.getValue());
            colMetadata = new ColumnMetadataImpl(Integer.class, DqlPropertyKind.ComputedProperty);
        } catch (NumberFormatException e) {
            // ignore
        }

        numberExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList(colMetadata));
    }

    @Override
    protected void handleStringExpression(StringExpression stringExpression, TraverseTreeContext traverseTreeContext) {
        if (stringExpression == null) return;

        super.handleStringExpression(stringExpression, traverseTreeContext);

        // A string literal is always a computed String column.
        ColumnMetadata colMetadata = new ColumnMetadataImpl(String.class, DqlPropertyKind.ComputedProperty);
        stringExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList(colMetadata));
    }

    @Override
    protected void handleUnaryExpression(UnaryExpression unaryExpression, TraverseTreeContext traverseTreeContext) {
        if (unaryExpression == null) return;

        super.handleUnaryExpression(unaryExpression, traverseTreeContext);
        // A unary operator keeps its operand's columns, sharing the same list instance.
        unaryExpression.getNodeContext().put(COLUMN_METADATA, ((AbstractDqlNode) unaryExpression.getExpression()).getNodeContext().get(COLUMN_METADATA));
    }

    @Override
    protected void handleWrappedExpression(WrappedExpression wrappedExpression, TraverseTreeContext treeContext) {
        if (wrappedExpression == null) return;

        super.handleWrappedExpression(wrappedExpression, treeContext);
        // A wrapped expression holds either an inner expression or a nested select, and the
        // columns come from whichever of the two is present.
        if (wrappedExpression.getExpression() != null)
            wrappedExpression.getNodeContext().put(COLUMN_METADATA, ((AbstractDqlNode) wrappedExpression.getExpression()).getNodeContext().get(COLUMN_METADATA));
        else
            wrappedExpression.getNodeContext().put(COLUMN_METADATA, wrappedExpression.getSelect().getNodeContext().get(COLUMN_METADATA));
    }

    @Override
    protected void handleNullExpression(NullExpression nullExpression, TraverseTreeContext traverseTreeContext) {
        if (nullExpression == null) return;

        super.handleNullExpression(nullExpression, traverseTreeContext);

        // NULL carries no class, only the computed kind, so merges in set operations and CASE
        // treat it as unknown.
        ColumnMetadata colMetadata = new ColumnMetadataImpl(DqlPropertyKind.ComputedProperty);
        nullExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList(colMetadata));
    }

    @Override
    protected void handleSqlFragment(SqlFragment sqlFragment, TraverseTreeContext traverseTreeContext) {
        if (sqlFragment == null) return;

        super.handleSqlFragment(sqlFragment, traverseTreeContext);

        List<Pair<String, String>> idList = sqlFragment.getIdList();
        // A fragment without declared identifiers is taken to produce one computed column of
        // unknown class.
        if (idList == null || idList.isEmpty()) {
            ColumnMetadata colMetadata = createColumnMetadataForNative(null, null);
            sqlFragment.getNodeContext().put(COLUMN_METADATA, Arrays.asList(colMetadata));
        } else {
            List<ColumnMetadata> results = new ArrayList<ColumnMetadata>();
            // Otherwise each (name, type) pair declares one result column, in order.
            for (Pair<String, String> identifier: idList) {
                ColumnMetadata colMetadata = createColumnMetadataForNative(identifier.getFirst(), identifier.getSecond());
                results.add(colMetadata);
            }
            sqlFragment.getNodeContext().put(COLUMN_METADATA, results);
        }
    }

    /**
     * Builds metadata for one column of a native SQL fragment: with no name the class is unknown;
     * with a name, a missing type is looked up as "text" and a type unknown to the registry falls
     * back to String.
     */
    private ColumnMetadata createColumnMetadataForNative(String propertyName, String propertyType) {
        ColumnMetadataImpl result;
        if (propertyName == null)
            result = new ColumnMetadataImpl(DqlPropertyKind.ComputedProperty);
        else {
            PropertyTypeDescriptor descriptor = propertyTypeRegistry.getPropertyTypeDescriptor(propertyType != null ? propertyType : "text");
            // Only the property name is filled in; alias, artifact and descriptor stay null and
            // the kind is always computed.
            result = new ColumnMetadataImpl(propertyName, null, null,
                        descriptor == null ? String.class : descriptor.getSimplePropertyClass(), DqlPropertyKind.ComputedProperty, null);
        }
        return result;
    }

    @Override
    protected void handleCaseExpression(CaseExpression caseExpression, TraverseTreeContext traverseTreeContext) {
        if (caseExpression == null) return;

        super.handleCaseExpression(caseExpression, traverseTreeContext);

        // The first THEN branch is the reference type; the code reads whenClauses.get(0), so it
        // expects at least one WHEN clause.
        List<WhenClause> whenClauses = caseExpression.getWhenClauses();
        ColumnMetadata firstWhenThenClauseMeta = (((List<ColumnMetadata>) ((AbstractDqlNode) whenClauses.get(0).getThenExpression())
                .getNodeContext().get(COLUMN_METADATA)).get(0));
        boolean returnTypeIsKnown = true;
        if (!firstWhenThenClauseMeta.isClassKnown()) returnTypeIsKnown = false;
        boolean differentNumberTypes = false;
        for (WhenClause whenClause : whenClauses) {
            List<ColumnMetadata> colMetas = (List<ColumnMetadata>) ((AbstractDqlNode) whenClause.getThenExpression()).getNodeContext().get(COLUMN_METADATA);
            // Each THEN branch must yield exactly one column.
            if (colMetas.size() != 1) throw new DqlTranslateException(new DqlImplL10n("invalidParameterCountInCaseExpression"));
            ColumnMetadata thenMeta = colMetas.get(0);
            if (!thenMeta.isClassKnown()) {
                returnTypeIsKnown = false;
                continue;
            }
            // Every branch is compared only against the first branch; two differing numeric
            // classes set the Double flag, while any non-numeric mismatch makes the type unknown.
            if (!thenMeta.getColumnValueClass().equals(firstWhenThenClauseMeta.getColumnValueClass())) {
                // mixed number types result in Double
                if (Number.class.isAssignableFrom(thenMeta.getColumnValueClass()) && Number.class.isAssignableFrom(firstWhenThenClauseMeta.getColumnValueClass())) {
                    differentNumberTypes = true;
                } else {
                    returnTypeIsKnown = false;
                }
            }
        }
        // Unknown wins over everything else; for example THEN 1 and THEN 2.5 gives Double, while
        // THEN 1 and THEN 'x' gives an unknown class.
        if (!returnTypeIsKnown) {
            caseExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) new ColumnMetadataImpl(DqlPropertyKind.ComputedProperty)));
        } else if (differentNumberTypes) {
            caseExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) new ColumnMetadataImpl(Double.class, DqlPropertyKind.ComputedProperty)));
        } else {
            // When every branch has the same known class, the first branch's metadata is reused,
            // including any SDM information it carries.
            caseExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList(firstWhenThenClauseMeta));
        }
    }

    @Override
    protected void handleVariableExpression(VariableExpression variableExpression, TraverseTreeContext traverseTreeContext) {
        if (variableExpression == null) return;

        super.handleVariableExpression(variableExpression, traverseTreeContext);
        // The value of a variable is not known at translation time, so no class or kind is
        // supplied for it.
        variableExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) new ColumnMetadataImpl(null)));
    }

    @Override
    protected void handleFunctionExpression(FunctionExpression functionExpression, TraverseTreeContext traverseTreeContext) {
        if (functionExpression == null) return;

        super.handleFunctionExpression(functionExpression, traverseTreeContext);

        // Function names are looked up in lower case, so DQL function names are case-insensitive.
        DqlFunction function = functionRegistry.getDqlFunction(functionExpression.getName().toLowerCase());
        // An unknown function name stops translation with an internal exception that names the
        // function.
        if (function == null) {
            throw new DqlInternalException(new DqlImplL10n("dqlSqlBuilder.unknownFunction").arg(functionExpression.getName()));
        }

        // Argument classes are flattened in parameter order; a parameter yielding several columns
        // contributes several entries.
        List<Class> funcParams = new ArrayList<Class>();

        List<Expression> parameters = functionExpression.getParameters();
        for (Expression parameter : parameters) {
            List<ColumnMetadata> colMetas = (List<ColumnMetadata>) ((AbstractDqlNode) parameter).getNodeContext().get(COLUMN_METADATA);
            for (ColumnMetadata colMeta : colMetas) {
                funcParams.add(colMeta.getColumnValueClass());
            }
        }
        // The function object decides its return class from the argument classes; the result is
        // always a single computed column.
        functionExpression.getNodeContext().put(COLUMN_METADATA, Arrays.asList((ColumnMetadata) new ColumnMetadataImpl(function.getReturnType(funcParams.toArray(new Class[funcParams.size()])), DqlPropertyKind.ComputedProperty)));
    }
}
