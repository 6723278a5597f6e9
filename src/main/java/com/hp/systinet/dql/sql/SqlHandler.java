/*
 * Walks a parsed SQL statement tree depth-first, passing the same parameter unchanged to every
 * visit so subclasses can collect information as they go. Dispatch methods for statements, select
 * parts, from items, expressions and conditions test the node's concrete type with instanceof and
 * forward to a typed method, which visits child nodes in a fixed order. Leaf nodes such as table
 * references, literals, variables and SQL fragments end in empty hook methods meant to be
 * overridden. Null nodes are skipped, while a node of an unrecognised class raises a
 * DqlInternalException carrying its class name and the node itself. Overriding a method without
 * calling super stops the descent below that node.
 */
package com.hp.systinet.dql.sql;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.sql.model.BinaryExpression;
import com.hp.systinet.dql.sql.model.CaseExpression;
import com.hp.systinet.dql.sql.model.ColumnRef;
import com.hp.systinet.dql.sql.model.ComparisonCondition;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.ExistsCondition;
import com.hp.systinet.dql.sql.model.Expression;
import com.hp.systinet.dql.sql.model.FromItem;
import com.hp.systinet.dql.sql.model.FunctionExpression;
import com.hp.systinet.dql.sql.model.InCondition;
import com.hp.systinet.dql.sql.model.Join;
import com.hp.systinet.dql.sql.model.LikeCondition;
import com.hp.systinet.dql.sql.model.LogicalCondition;
import com.hp.systinet.dql.sql.model.NotCondition;
import com.hp.systinet.dql.sql.model.NullCondition;
import com.hp.systinet.dql.sql.model.NullExpression;
import com.hp.systinet.dql.sql.model.NumberExpression;
import com.hp.systinet.dql.sql.model.OrderByItem;
import com.hp.systinet.dql.sql.model.SelectItem;
import com.hp.systinet.dql.sql.model.SelectPart;
import com.hp.systinet.dql.sql.model.SelectStatement;
import com.hp.systinet.dql.sql.model.SqlFragment;
import com.hp.systinet.dql.sql.model.SqlStatement;
import com.hp.systinet.dql.sql.model.StringExpression;
import com.hp.systinet.dql.sql.model.Subselect;
import com.hp.systinet.dql.sql.model.SubselectCouple;
import com.hp.systinet.dql.sql.model.TableRef;
import com.hp.systinet.dql.sql.model.UnaryExpression;
import com.hp.systinet.dql.sql.model.VariableExpression;
import com.hp.systinet.dql.sql.model.WhenClause;
import com.hp.systinet.dql.sql.model.WrappedCondition;
import com.hp.systinet.dql.sql.model.WrappedExpression;
import com.hp.systinet.dql.sql.model.WrappedSelectPart;

import java.util.List;

/**
 * Param is the caller-defined context threaded through the traversal; this class only passes it
 * along and never reads or changes it.
 */
public abstract class SqlHandler<Param> {
    /**
     * Entry point: a null statement is ignored, a SelectStatement is walked, and any other
     * statement type is rejected.
     */
    protected void handleSqlStatement(SqlStatement statement,Param parameter){
        if(statement == null){
            return;
        }
        if ( statement instanceof SelectStatement ){
            handleSelect((SelectStatement)statement, parameter);
        } else{
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(statement.getClass().getName()).arg(statement));
        }
    }

    /**
     * The select body is visited before the ORDER BY items, so handlers see ORDER BY expressions
     * last; a missing ORDER BY list is simply skipped.
     */
    protected void handleSelect(SelectStatement select,Param parameter){
        if(select == null){
            return;
        }
        handleSelectPart(select.getSelectPart(), parameter);
        List<OrderByItem> orderByList = select.getOrderByItems();
        if(orderByList != null){ //optional
            for(OrderByItem item : orderByList){
                handleOrderByItem(item, parameter);
            }
        }

    }

    /**
     * SqlFragment is tested after the three structured kinds. Raw fragments are not parsed further
     * and reach only the handleSqlFragment hook.
     */
    protected void handleSelectPart(SelectPart selectPart,Param parameter){
        if(selectPart == null){
            return;
        }
        if(selectPart instanceof Subselect){
            handleSubselect((Subselect)selectPart, parameter);
        } else if(selectPart instanceof SubselectCouple){
            handleSubselectCouple((SubselectCouple)selectPart, parameter);
        } else if(selectPart instanceof WrappedSelectPart){
            handleWrappedSelectPart((WrappedSelectPart)selectPart, parameter);
        } else if(selectPart instanceof SqlFragment){
            handleSqlFragment((SqlFragment)selectPart, parameter);
        }else{
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(selectPart.getClass().getName()).arg(selectPart));
        }
    }

    /**
     * A wrapper adds nothing of its own; the walk continues with the select part it holds.
     */
    protected void handleWrappedSelectPart(WrappedSelectPart wrappedSelectPart,Param parameter){
        if(wrappedSelectPart == null){
            return;
        }
       handleSelectPart(wrappedSelectPart.getSelectPart(), parameter);
    }

    /**
     * Shared hook for raw fragments found as a select part, an expression or a condition. It does
     * nothing by default, so fragment contents are not walked unless a subclass overrides it.
     */
    protected void handleSqlFragment(SqlFragment sqlFragment,Param parameter){

    }
    /**
     * Visits the clauses in SQL order: select items, FROM items, WHERE, GROUP BY expressions, then
     * HAVING. Null item lists are skipped, and a null WHERE or HAVING condition is absorbed by
     * handleCondition's null check.
     */
    protected void handleSubselect(Subselect subselect,Param parameter){

        if(subselect == null){
            return;
        }

        List<SelectItem> selectItems = subselect.getSelectItems();
        if(selectItems != null){
            for(SelectItem item : selectItems){
                handleSelectItem(item, parameter);
            }
        }
        List<FromItem> fromItems = subselect.getFromItems();
        if(fromItems != null){
            for(FromItem item : fromItems){
                handleFromItem(item, parameter);
            }            
        }
        Condition whereCondition = subselect.getWhereCondition();
        handleCondition(whereCondition, parameter);

        List<Expression> groupByItems = subselect.getGroupByItems();
        if(groupByItems != null){
            for(Expression item : groupByItems){
                handleExpression(item, parameter);
            }
        }
        Condition havingCondition = subselect.getHavingCondition();
        handleCondition(havingCondition, parameter);
    }

    /**
     * A select item contributes only its expression; a null item is skipped.
     */
    protected void handleSelectItem(SelectItem selectItem,Param parameter){
        if(selectItem != null){
            Expression expression = selectItem.getExpression();
            handleExpression(expression, parameter);
        }

    }

    /**
     * A FROM item must be either a table reference or a join; any other class is rejected with
     * DqlInternalException.
     */
    protected void handleFromItem(FromItem fromItem,Param parameter){
        if(fromItem == null){
            return;
        }
        if(fromItem instanceof TableRef){
            handleTableRef((TableRef)fromItem, parameter);
        } else if(fromItem instanceof Join){
            handleJoin((Join)fromItem, parameter);
        }else{
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(fromItem.getClass().getName()).arg(fromItem));
        }
    }

    /**
     * For a join, the joined item is visited before its ON condition, and nested joins recurse
     * through handleFromItem.
     */
    protected void handleJoin(Join join,Param parameter){
        if(join != null){
            FromItem fromItem = join.getFromItem();
            handleFromItem(fromItem, parameter);

            Condition onCondition = join.getOnCondition();
            handleCondition(onCondition, parameter);
        }
    }

    /**
     * Table references are leaves. Overriding this hook lets a subclass observe every table
     * reached from FROM clauses and joins.
     */
    protected void handleTableRef(TableRef tableRef,Param parameter){
    }

    /**
     * Both halves of a couple of select parts are visited, the first before the second; either may
     * be null.
     */
    protected void handleSubselectCouple(SubselectCouple subselectCouple,Param parameter){
        if(subselectCouple != null){
            SelectPart selectPart1 = subselectCouple.getSelectPart1();
            handleSelectPart(selectPart1, parameter);

            SelectPart selectPart2 = subselectCouple.getSelectPart2();
            handleSelectPart(selectPart2, parameter);

        }
    }

    /**
     * Sort direction and other item details are not visited, only the ordering expression.
     */
    protected void handleOrderByItem(OrderByItem item,Param parameter){
        if(item != null){
            Expression expression  = item.getExpression();
            handleExpression(expression, parameter);
        }
    }

    /**
     * The order of instanceof tests decides which handler runs for a class that matches more than
     * one branch, and a class that matches none raises DqlInternalException.
     */
    protected void handleExpression(Expression expression,Param parameter){
        if(expression == null){
            return;
        }
        if(expression  instanceof BinaryExpression ){
            handleBinaryExpression((BinaryExpression)expression, parameter);
        } else if(expression  instanceof CaseExpression ){
            handleCaseExpression((CaseExpression)expression, parameter);
        } else if(expression  instanceof FunctionExpression ){
            handleFunctionExpression((FunctionExpression)expression, parameter);
        } else if(expression  instanceof NullExpression ){
            handleNullExpression((NullExpression)expression, parameter);
        } else if(expression  instanceof NumberExpression ){
            handleNumberExpression((NumberExpression)expression, parameter);
        } else if(expression  instanceof SqlFragment ){
            handleSqlFragment((SqlFragment)expression, parameter);
        } else if(expression  instanceof StringExpression ){
            handleStringExpression((StringExpression)expression, parameter);
        } else if(expression  instanceof UnaryExpression ){
            handleUnaryExpression((UnaryExpression)expression, parameter);
        } else if(expression  instanceof VariableExpression ){
            handleVariableExpression((VariableExpression)expression, parameter);
        }  else if(expression instanceof WrappedExpression){
            handleWrappedExpression((WrappedExpression) expression, parameter);
        } else{
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(expression.getClass().getName()).arg(expression));
        }
    }

    /**
     * Descends into the single operand; the operator itself is not visited.
     */
    protected void handleUnaryExpression(UnaryExpression unaryExpression,Param parameter){
        if(unaryExpression == null){
            return;
        }
        handleExpression(unaryExpression.getExpression(),  parameter);
    }
    /**
     * A wrapped expression can carry both an inner expression and a full select statement. The
     * expression is visited first, then the statement, and either may be null.
     */
    protected void handleWrappedExpression(WrappedExpression wrappedExpression,Param parameter){
        if(wrappedExpression == null){
            return;
        }
        Expression expression = wrappedExpression.getExpression();
        handleExpression(expression, parameter);

        SelectStatement select = wrappedExpression.getSelect();
        handleSelect(select, parameter);

    }

    /**
     * Literal and variable leaves end here with no default action; subclasses override the ones
     * they need.
     */
    protected void handleVariableExpression(VariableExpression variableExpression,Param parameter){

    }
    protected void handleStringExpression(StringExpression stringExpression,Param parameter){

    }
    protected void handleNumberExpression(NumberExpression numberExpression,Param parameter){
    }
    protected void handleNullExpression(NullExpression nullExpression,Param parameter){

    }
    /**
     * Function arguments are visited in list order; a null argument list means nothing to visit.
     */
    protected void handleFunctionExpression(FunctionExpression functionExpression,Param parameter){
        if(functionExpression == null){
            return;
        }
        List<Expression> list = functionExpression.getParameters();
        if(list != null){
            for(Expression expression : list){
                handleExpression(expression, parameter);
            }
        }
    }
    /**
     * Within each WHEN clause, its condition is visited before its THEN expression. Clauses are
     * taken in list order and the ELSE expression comes last; a null ELSE is skipped.
     */
    protected void handleCaseExpression(CaseExpression caseExpression,Param parameter){
       if(caseExpression == null){
           return;
       }
        List<WhenClause> list = caseExpression.getWhenClauses();
        if(list != null){
            for(WhenClause when : list){
                Condition whenCondition = when.getWhenCondition();
                handleCondition(whenCondition, parameter);

                Expression expression = when.getThenExpression();
                handleExpression(expression, parameter);
            }
        }

        Expression expression = caseExpression.getElseExpression();
        handleExpression(expression, parameter);
    }

    /**
     * The left operand is visited before the right one, and a null operand is skipped by
     * handleExpression.
     */
    protected void handleBinaryExpression(BinaryExpression binaryExpression,Param parameter){
        if(binaryExpression != null){
            Expression expression1 = binaryExpression.getExpression1();
            handleExpression(expression1, parameter);

            Expression  expression2= binaryExpression.getExpression2();
            handleExpression(expression2, parameter);
        }
    }

    protected void handleColumnRef(ColumnRef ref,Param parameter){
        
    }

    /**
     * Condition dispatch mirrors handleExpression: known kinds go to typed handlers, raw fragments
     * go to handleSqlFragment, and anything else raises DqlInternalException.
     */
    protected void handleCondition(Condition condition,Param parameter){
        if(condition == null){
            return;
        }
        if(condition instanceof ComparisonCondition){
            handleComparisonCondition((ComparisonCondition)condition, parameter);
        } else if(condition instanceof ExistsCondition){
            handleExistsCondition((ExistsCondition)condition, parameter);
        } else if(condition instanceof InCondition){
            handleInCondition((InCondition)condition, parameter);
        } else if(condition instanceof LikeCondition){
            handleLikeCondition((LikeCondition)condition, parameter);
        } else if(condition instanceof LogicalCondition){
            handleLogicalCondition((LogicalCondition)condition, parameter);
        } else if(condition instanceof NotCondition){
            handleNotCondition((NotCondition)condition, parameter);
        } else if(condition instanceof NullCondition){
            handleNullCondition((NullCondition)condition, parameter);
        }else if(condition instanceof WrappedCondition){
            handleWrappedCondition((WrappedCondition)condition, parameter);
        } else if(condition instanceof SqlFragment){
            handleSqlFragment((SqlFragment)condition, parameter);
        } else{
            throw new DqlInternalException(new DqlImplL10n("dqlHandler.unknownType").arg(condition.getClass().getName()).arg(condition));
        }

    }

    /**
     * Unwraps one level and re-dispatches the inner condition.
     */
    protected void handleWrappedCondition(WrappedCondition wrappedCondition, Param parameter){
        if(wrappedCondition != null){
            Condition condition = wrappedCondition.getCondition();
            handleCondition(condition, parameter);
        }
    }

    protected void handleNullCondition(NullCondition nullCondition, Param parameter){
        if(nullCondition != null){
            Expression expression = nullCondition.getExpression();
            handleExpression(expression, parameter);
        }
    }

    protected void handleNotCondition(NotCondition notCondition,Param parameter){
         if(notCondition != null){
            Condition condition = notCondition.getCondition();
            handleCondition(condition, parameter);
        }
    }

    /**
     * Each member condition is visited in list order; a null list is skipped.
     */
    protected void handleLogicalCondition(LogicalCondition logicalCondition,Param parameter){
         if(logicalCondition != null){
            List<Condition> conditions = logicalCondition.getConditions();
            if(conditions != null){
                for(Condition condition : conditions){
                    handleCondition(condition, parameter);
                }
            }
        }
    }

    /**
     * The tested expression is visited before the pattern.
     */
    protected void handleLikeCondition(LikeCondition likeCondition,Param parameter){
        if(likeCondition != null){
            Expression expression = likeCondition.getExpression();
            handleExpression(expression, parameter);

            Expression pattern = likeCondition.getPattern();
            handleExpression(pattern, parameter);
        }
    }

    /**
     * The tested expression is visited first, then the subquery if present, then the value list.
     * Unlike the other child lists, the value list is iterated without a null check, so it must be
     * at least an empty list.
     */
    protected void handleInCondition(InCondition inCondition,Param parameter){
        if(inCondition != null){

            Expression expression = inCondition.getExpression();
            handleExpression(expression, parameter);

            SelectPart part = inCondition.getSelectPart();
            handleSelectPart(part, parameter);

            List<Expression> list = inCondition.getExpressionList();
            for(Expression item : list){
                handleExpression(item, parameter);
            }

        }
    }

    /**
     * An exists condition is walked only through its select part.
     */
    protected void handleExistsCondition(ExistsCondition existsCondition,Param parameter){
        if(existsCondition != null){
            SelectPart part = existsCondition.getSelectPart();
            handleSelectPart(part, parameter);

        }
    }

    /**
     * The left side of the comparison is visited before the right side.
     */
    protected void handleComparisonCondition(ComparisonCondition comparisonCondition,Param parameter){
        if(comparisonCondition != null){
            Expression expression1 = comparisonCondition.getExpression1();
            handleExpression(expression1, parameter);
            Expression expression2 = comparisonCondition.getExpression2();
            handleExpression(expression2, parameter);
        }
    }
}
