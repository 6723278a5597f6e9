/*
 * Walks a DQL statement tree and passes each node to an overridable hook, handing one
 * caller-chosen parameter of type Param unchanged through every call. The walk starts at
 * handleDql, which picks select or assert handling. From there handleSelectPart, handleFromItem,
 * handleAliasedRef, handleExpression and handleCondition act as dispatchers: each tests the node's
 * concrete type with an instanceof chain and forwards to the matching handleX method, and those
 * methods call the dispatchers again on their children. A dispatcher throws DqlInternalException
 * for any type it does not list, so a new model type needs a branch here. An override that still
 * wants the children visited must call the superclass method.
 */
package com.hp.systinet.dql.util;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.model.AliasedRef;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.AssertStatement;
import com.hp.systinet.dql.model.BinaryExpression;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.CaseExpression;
import com.hp.systinet.dql.model.ComparisonCondition;
import com.hp.systinet.dql.model.Condition;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.ExistsCondition;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.model.FixedProperty;
import com.hp.systinet.dql.model.FromItem;
import com.hp.systinet.dql.model.FunctionExpression;
import com.hp.systinet.dql.model.InCondition;
import com.hp.systinet.dql.model.Join;
import com.hp.systinet.dql.model.LikeCondition;
import com.hp.systinet.dql.model.LogicalCondition;
import com.hp.systinet.dql.model.Macro;
import com.hp.systinet.dql.model.NotCondition;
import com.hp.systinet.dql.model.NullCondition;
import com.hp.systinet.dql.model.NullExpression;
import com.hp.systinet.dql.model.NumberExpression;
import com.hp.systinet.dql.model.OrderByItem;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectItem;
import com.hp.systinet.dql.model.SelectPart;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.SqlFragment;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.SubselectCouple;
import com.hp.systinet.dql.model.UnaryExpression;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.dql.model.WhenClause;
import com.hp.systinet.dql.model.WrappedCondition;
import com.hp.systinet.dql.model.WrappedExpression;
import com.hp.systinet.dql.model.WrappedSelectPart;

import java.util.List;

/**
 * Depth-first visitor over the DQL model. Each handleX method dispatches or recurses into children
 * and passes the same parameter down; null nodes are skipped. Subclasses override the hooks they
 * need. Leaf handlers, such as those for artifact refs, literals and fragments, do nothing by
 * default. Instances are shared, so no state of a walk is kept in fields.
 */
public abstract class DqlHandler<Param> {
    /**
     * Entry point for a whole statement. A null statement does nothing, and any statement that is
     * neither a select nor an assert throws.
     */
    protected void handleDql(DqlStatement dql, Param parameter) {
        if (dql == null) {
            return;
        }
        if (dql instanceof SelectStatement) {
            handleSelect((SelectStatement) dql, parameter);
        } else if (dql instanceof AssertStatement) {
            handleAssertQuery((AssertStatement) dql, parameter);
        } else {
            // The message gets the class name and the node itself as arguments, so the failing
            // type can be identified from the error. The other dispatchers raise the same failure
            // for their own unknown types.
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(dql.getClass().getName()).arg(dql));
        }
    }

    /**
     * An assert statement is walked only through its condition.
     */
    protected void handleAssertQuery(AssertStatement assertQuery, Param parameter) {
        if (assertQuery == null) {
            return;
        }
        handleCondition(assertQuery.getCondition(), parameter);
    }

    /**
     * The select part is visited before the ORDER BY items, so a hook sees the FROM and WHERE
     * nodes of the outer query before any sort expression.
     */
    protected void handleSelect(SelectStatement select, Param parameter) {
        if (select == null) {
            return;
        }
        handleSelectPart(select.getSelectPart(), parameter);
        List<OrderByItem> orderByList = select.getOrderByItems();
        if (orderByList != null) {
            // Null entries in the list are still passed on, and handleOrderByItem returns at once
            // for them.
            for (OrderByItem item : orderByList) {
                handleOrderByItem(item, parameter);
            }
        }
    }

    /**
     * Dispatcher for select parts. IN, EXISTS and derived-table subqueries also come in here, not
     * through handleSelect, so an override of handleSelect sees only top-level and scalar
     * subqueries.
     */
    protected void handleSelectPart(SelectPart selectPart, Param parameter) {
        if (selectPart == null) {
            return;
        }
        if (selectPart instanceof Subselect) {
            handleSubselect((Subselect) selectPart, parameter);
        } else if (selectPart instanceof SubselectCouple) {
            handleSubselectCouple((SubselectCouple) selectPart, parameter);
        } else if (selectPart instanceof WrappedSelectPart) {
            handleWrappedSelectPart((WrappedSelectPart) selectPart, parameter);
        } else if (selectPart instanceof SqlFragment) {
            // A SqlFragment can arrive here, from handleExpression or from handleCondition, and
            // each of these ends in handleSqlFragment. An override there cannot tell which role
            // the fragment had.
            handleSqlFragment((SqlFragment) selectPart, parameter);
        } else {
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(selectPart.getClass().getName()).arg(selectPart));
        }
    }

    protected void handleSubselect(Subselect subselect, Param parameter) {
        if (subselect == null) {
            return;
        }
        // Clauses are visited in DQL order: SELECT items, FROM, WHERE, GROUP BY, HAVING.
        List<SelectItem> selectItems = subselect.getSelectItems();
        if (selectItems != null) {
            for (SelectItem item : selectItems) {
                handleSelectItem(item, parameter);
            }
        }
        List<FromItem> fromItems = subselect.getFromItems();
        if (fromItems != null) {
            for (FromItem item : fromItems) {
                handleFromItem(item, parameter);
            }
        }
        // A null WHERE or HAVING condition is skipped by handleCondition, so the walk needs no
        // check here.
        handleCondition(subselect.getWhereCondition(), parameter);
        List<Expression> groupByItems = subselect.getGroupByItems();
        if (groupByItems != null) {
            for (Expression item : groupByItems) {
                handleExpression(item, parameter);
            }
        }
        handleCondition(subselect.getHavingCondition(), parameter);
    }

    /**
     * Both operands of the set operation are visited, the first before the second, each through
     * the select part dispatcher.
     */
    protected void handleSubselectCouple(SubselectCouple subselectCouple, Param parameter) {
        if (subselectCouple == null) {
            return;
        }
        handleSelectPart(subselectCouple.getSelectPart1(), parameter);
        handleSelectPart(subselectCouple.getSelectPart2(), parameter);
    }

    protected void handleWrappedSelectPart(WrappedSelectPart wrappedSelectPart, Param parameter) {
        if (wrappedSelectPart == null) {
            return;
        }
        handleSelectPart(wrappedSelectPart.getSelectPart(), parameter);
    }

    /**
     * Every caller checks for null first, so an override always receives a non-null fragment.
     */
    protected void handleSqlFragment(SqlFragment sqlFragment, Param parameter) {
    }

    /**
     * Only the item's expression is passed on. Nothing else on the select item reaches a hook.
     */
    protected void handleSelectItem(SelectItem selectItem, Param parameter) {
        if (selectItem == null) {
            return;
        }
        handleExpression(selectItem.getExpression(), parameter);
    }

    /**
     * A FROM item is a plain or subquery reference, a join, or a fixed property. Any other type
     * throws.
     */
    protected void handleFromItem(FromItem fromItem, Param parameter) {
        if (fromItem == null) {
            return;
        }
        if (fromItem instanceof AliasedRef) {
            handleAliasedRef((AliasedRef) fromItem, parameter);
        } else if (fromItem instanceof Join) {
            handleJoin((Join) fromItem, parameter);
        } else if (fromItem instanceof FixedProperty) {
            handleFixedProperty((FixedProperty) fromItem, parameter);
        } else {
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(fromItem.getClass().getName()).arg(fromItem));
        }
    }

    /**
     * Narrower dispatcher, used both for top-level FROM items and for the reference inside a join.
     */
    protected void handleAliasedRef(AliasedRef aliasedRef, Param parameter) {
        if (aliasedRef == null) {
            return;
        }
        if (aliasedRef instanceof ArtifactRef) {
            handleArtifactRef((ArtifactRef) aliasedRef, parameter);
        } else if (aliasedRef instanceof SubqueryRef) {
            handleSubqueryRef((SubqueryRef) aliasedRef, parameter);
        } else {
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(aliasedRef.getClass().getName()).arg(aliasedRef));
        }
    }

    /**
     * Reached only from handleAliasedRef after its null check, so the argument is never null.
     */
    protected void handleArtifactRef(ArtifactRef artifactRef, Param parameter) {
    }

    /**
     * The derived table's query goes through handleSelectPart and not handleSelect.
     */
    protected void handleSubqueryRef(SubqueryRef subqueryRef, Param parameter) {
        if (subqueryRef == null) {
            return;
        }
        handleSelectPart(subqueryRef.getSelectPart(), parameter);
    }

    protected void handleFixedProperty(FixedProperty fixedProperty, Param parameter) {
        if (fixedProperty == null) {
            return;
        }
        // No null check precedes this call, so handlePropertyRef can be handed null from here.
        handlePropertyRef(fixedProperty.getPropertyRef(), parameter);
    }

    protected void handleJoin(Join join, Param parameter) {
        if (join == null) {
            return;
        }
        // The joined reference is visited before its ON condition and USING property.
        handleAliasedRef(join.getRef(), parameter);
        handleCondition(join.getOnCondition(), parameter);
        // A null using property ref is passed on unchanged. Overrides of handlePropertyRef must
        // therefore accept null.
        handlePropertyRef(join.getUsingPropertyRef(), parameter);
    }

    protected void handleOrderByItem(OrderByItem item, Param parameter) {
        if (item == null) {
            return;
        }
        handleExpression(item.getExpression(), parameter);
    }

    /**
     * The first matching instanceof branch wins. A class that is a subtype of two listed types is
     * therefore handled by the earlier branch.
     */
    protected void handleExpression(Expression expression, Param parameter) {
        if (expression == null) {
            return;
        }
        if (expression instanceof BinaryExpression) {
            handleBinaryExpression((BinaryExpression) expression, parameter);
        } else if (expression instanceof CaseExpression) {
            handleCaseExpression((CaseExpression) expression, parameter);
        } else if (expression instanceof FunctionExpression) {
            handleFunctionExpression((FunctionExpression) expression, parameter);
        } else if (expression instanceof NullExpression) {
            handleNullExpression((NullExpression) expression, parameter);
        } else if (expression instanceof NumberExpression) {
            handleNumberExpression((NumberExpression) expression, parameter);
        } else if (expression instanceof PropertyRef) {
            handlePropertyRef((PropertyRef) expression, parameter);
        } else if (expression instanceof SqlFragment) {
            handleSqlFragment((SqlFragment) expression, parameter);
        } else if (expression instanceof StringExpression) {
            handleStringExpression((StringExpression) expression, parameter);
        } else if (expression instanceof UnaryExpression) {
            handleUnaryExpression((UnaryExpression) expression, parameter);
        } else if (expression instanceof VariableExpression) {
            handleVariableExpression((VariableExpression) expression, parameter);
        } else if (expression instanceof WrappedExpression) {
            handleWrappedExpression((WrappedExpression) expression, parameter);
        } else {
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(expression.getClass().getName()).arg(expression));
        }
    }

    /**
     * The first operand is visited before the second.
     */
    protected void handleBinaryExpression(BinaryExpression binaryExpression, Param parameter) {
        if (binaryExpression == null) {
            return;
        }
        handleExpression(binaryExpression.getExpression1(), parameter);
        handleExpression(binaryExpression.getExpression2(), parameter);
    }

    /**
     * Only the operand is visited. The sign itself reaches no hook.
     */
    protected void handleUnaryExpression(UnaryExpression unaryExpression, Param parameter) {
        if (unaryExpression == null) {
            return;
        }
        handleExpression(unaryExpression.getExpression(), parameter);
    }

    protected void handleCaseExpression(CaseExpression caseExpression, Param parameter) {
        if (caseExpression == null) {
            return;
        }
        // Each WHEN condition is visited before its THEN expression; ELSE comes last.
        List<WhenClause> whenClauses = caseExpression.getWhenClauses();
        // A null WHEN clause is skipped here because no handler is given the clause itself, only
        // its condition and THEN expression.
        if (whenClauses != null) {
            for (WhenClause whenClause : whenClauses) {
                if (whenClause != null) {
                    handleCondition(whenClause.getWhenCondition(), parameter);
                    handleExpression(whenClause.getThenExpression(), parameter);
                }
            }
        }
        // A null else expression is ignored by handleExpression.
        handleExpression(caseExpression.getElseExpression(), parameter);
    }

    /**
     * Function arguments are visited in list order. A null list or null argument is skipped.
     */
    protected void handleFunctionExpression(FunctionExpression functionExpression, Param parameter) {
        if (functionExpression == null) {
            return;
        }
        List<Expression> parameters = functionExpression.getParameters();
        if (parameters != null) {
            for (Expression expression : parameters) {
                handleExpression(expression, parameter);
            }
        }
    }

    /**
     * Both the wrapped expression and the wrapped select are read, and whichever of them is null
     * is skipped by its handler.
     */
    protected void handleWrappedExpression(WrappedExpression wrappedExpression, Param parameter) {
        if (wrappedExpression == null) {
            return;
        }
        // The scalar subquery goes through handleSelect, since subclasses keep state on the
        // SelectStatement node.
        handleExpression(wrappedExpression.getExpression(), parameter);
        handleSelect(wrappedExpression.getSelect(), parameter);
    }

    /**
     * Unlike the other leaf hooks, this one is also called directly, with values that may be null,
     * from handleFixedProperty, handleJoin and handleBindCondition. It receives non-null values
     * only when it is reached through handleExpression.
     */
    protected void handlePropertyRef(PropertyRef propertyRef, Param parameter) {
    }

    /**
     * This hook and the other literal hooks below are reached only through handleExpression after
     * its null check, so their arguments are never null.
     */
    protected void handleVariableExpression(VariableExpression variableExpression, Param parameter) {
    }

    protected void handleStringExpression(StringExpression stringExpression, Param parameter) {
    }

    protected void handleNumberExpression(NumberExpression numberExpression, Param parameter) {
    }

    protected void handleNullExpression(NullExpression nullExpression, Param parameter) {
    }

    /**
     * Dispatcher for conditions. SqlFragment is tested last, so a fragment that is also one of the
     * listed condition types would go to that type's handler instead.
     */
    protected void handleCondition(Condition condition, Param parameter) {
        if (condition == null) {
            return;
        }
        if (condition instanceof ComparisonCondition) {
            handleComparisonCondition((ComparisonCondition) condition, parameter);
        } else if (condition instanceof ExistsCondition) {
            handleExistsCondition((ExistsCondition) condition, parameter);
        } else if (condition instanceof InCondition) {
            handleInCondition((InCondition) condition, parameter);
        } else if (condition instanceof LikeCondition) {
            handleLikeCondition((LikeCondition) condition, parameter);
        } else if (condition instanceof LogicalCondition) {
            handleLogicalCondition((LogicalCondition) condition, parameter);
        } else if (condition instanceof NotCondition) {
            handleNotCondition((NotCondition) condition, parameter);
        } else if (condition instanceof NullCondition) {
            handleNullCondition((NullCondition) condition, parameter);
        } else if (condition instanceof WrappedCondition) {
            handleWrappedCondition((WrappedCondition) condition, parameter);
        } else if (condition instanceof BindCondition) {
            handleBindCondition((BindCondition) condition, parameter);
        } else if (condition instanceof SqlFragment) {
            handleSqlFragment((SqlFragment) condition, parameter);
        } else {
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(condition.getClass().getName()).arg(condition));
        }
    }

    /**
     * Both sides of the comparison are visited, left before right.
     */
    protected void handleComparisonCondition(ComparisonCondition comparisonCondition, Param parameter) {
        if (comparisonCondition == null) {
            return;
        }
        handleExpression(comparisonCondition.getExpression1(), parameter);
        handleExpression(comparisonCondition.getExpression2(), parameter);
    }

    /**
     * Children are visited in list order. Null children are skipped by handleCondition, and a null
     * list skips the whole group.
     */
    protected void handleLogicalCondition(LogicalCondition logicalCondition, Param parameter) {
        if (logicalCondition == null) {
            return;
        }
        List<Condition> conditions = logicalCondition.getConditions();
        if (conditions != null) {
            for (Condition condition : conditions) {
                handleCondition(condition, parameter);
            }
        }
    }

    /**
     * The negated condition is walked like any other condition, so hooks cannot tell from the call
     * alone that it sits under NOT.
     */
    protected void handleNotCondition(NotCondition notCondition, Param parameter) {
        if (notCondition == null) {
            return;
        }
        handleCondition(notCondition.getCondition(), parameter);
    }

    /**
     * The parentheses add nothing to the walk, and the inner condition is dispatched directly.
     */
    protected void handleWrappedCondition(WrappedCondition wrappedCondition, Param parameter) {
        if (wrappedCondition == null) {
            return;
        }
        handleCondition(wrappedCondition.getCondition(), parameter);
    }

    /**
     * Only the tested expression is visited.
     */
    protected void handleNullCondition(NullCondition nullCondition, Param parameter) {
        if (nullCondition == null) {
            return;
        }
        handleExpression(nullCondition.getExpression(), parameter);
    }

    /**
     * The tested expression is visited before the pattern.
     */
    protected void handleLikeCondition(LikeCondition likeCondition, Param parameter) {
        if (likeCondition == null) {
            return;
        }
        handleExpression(likeCondition.getExpression(), parameter);
        handleExpression(likeCondition.getPattern(), parameter);
    }

    protected void handleInCondition(InCondition inCondition, Param parameter) {
        if (inCondition == null) {
            return;
        }
        // The macro, subquery and list are read here, after an override may have replaced the
        // macro by a list; only the one that is set is visited.
        handleExpression(inCondition.getExpression(), parameter);
        // A null macro, select part or list is each skipped, so all three parts can be read
        // without checks here.
        handleMacro(inCondition.getMacro(), parameter);
        handleSelectPart(inCondition.getSelectPart(), parameter);
        List<Expression> expressionList = inCondition.getExpressionList();
        if (expressionList != null) {
            for (Expression item : expressionList) {
                handleExpression(item, parameter);
            }
        }
    }

    /**
     * Only the macro's parameters are walked, in list order. The macro itself has no separate
     * hook.
     */
    protected void handleMacro(Macro macro, Param parameter) {
        if (macro == null) {
            return;
        }
        List<Expression> parameters = macro.getParameters();
        if (parameters != null) {
            for (Expression expression : parameters) {
                handleExpression(expression, parameter);
            }
        }
    }

    /**
     * The EXISTS subquery goes through handleSelectPart, unlike the scalar subquery in
     * handleWrappedExpression, so an override of handleSelect is not called for it.
     */
    protected void handleExistsCondition(ExistsCondition existsCondition, Param parameter) {
        if (existsCondition == null) {
            return;
        }
        handleSelectPart(existsCondition.getSelectPart(), parameter);
    }

    /**
     * Only the bound property ref is visited, and it goes to handlePropertyRef without a null
     * check.
     */
    protected void handleBindCondition(BindCondition bindCondition, Param parameter) {
        if (bindCondition == null) {
            return;
        }
        handlePropertyRef(bindCondition.getPropertyRef(), parameter);
    }
}
