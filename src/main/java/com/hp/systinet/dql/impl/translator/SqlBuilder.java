package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlInternalException;
import com.hp.systinet.dql.impl.translator.functions.DqlFunction;
import com.hp.systinet.dql.impl.translator.functions.DqlFunctionRegistry;
import com.hp.systinet.dql.model.BinaryExpression;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.CaseExpression;
import com.hp.systinet.dql.model.ComparisonCondition;
import com.hp.systinet.dql.model.DqlNode;
import com.hp.systinet.dql.model.ExistsCondition;
import com.hp.systinet.dql.model.FunctionExpression;
import com.hp.systinet.dql.model.InCondition;
import com.hp.systinet.dql.model.LikeCondition;
import com.hp.systinet.dql.model.LogicalCondition;
import com.hp.systinet.dql.model.NotCondition;
import com.hp.systinet.dql.model.NullCondition;
import com.hp.systinet.dql.model.NullExpression;
import com.hp.systinet.dql.model.NumberExpression;
import com.hp.systinet.dql.model.OrderByItem;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SqlFragment;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.SubselectCouple;
import com.hp.systinet.dql.model.UnaryExpression;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.dql.model.WhenClause;
import com.hp.systinet.dql.model.WrappedCondition;
import com.hp.systinet.dql.model.WrappedExpression;
import com.hp.systinet.dql.model.WrappedSelectPart;
import com.hp.systinet.dql.sql.model.Condition;
import com.hp.systinet.dql.sql.model.Expression;
import com.hp.systinet.dql.sql.model.SelectItem;
import com.hp.systinet.dql.sql.model.SelectPart;
import com.hp.systinet.dql.sql.model.SelectStatement;
import com.hp.systinet.persistence.DbType;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for translating Dql to Sql.
 *
 */
public class SqlBuilder {
    private TraverseTreeContext traverseTreeContext;
    protected DqlFunctionRegistry dqlFunctionRegistry;
    protected DbType dbType;
    protected AliasManager aliasManager;

    /**
     * Creates SqlBuilder.
     * @param traverseTreeContext a contains necessary runtime informations
     * @param dqlFunctionRegistry a DqlFunctionRegistry
     * @param dbType a DbType
     * @param aliasManager a AliasManager
     */
    public SqlBuilder(TraverseTreeContext traverseTreeContext, DqlFunctionRegistry dqlFunctionRegistry, DbType dbType, AliasManager aliasManager) {
        this.traverseTreeContext = traverseTreeContext;
        this.dqlFunctionRegistry = dqlFunctionRegistry;
        this.dbType = dbType;
        this.aliasManager = aliasManager;
    }

    /**
     * Returns traverseTreeContext.
     * @return the traverseTreeContext
     */
    public TraverseTreeContext getTraverseTreeContext() {
        return traverseTreeContext;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param selectStatement DqlSelect object
     * @return the SqlSelect object
     */
    protected SelectStatement translateSelect(com.hp.systinet.dql.model.SelectStatement selectStatement) {
        SelectStatement result = null;
        DqlNode oldDqlNode = traverseTreeContext.getCurrentDqlNode();
        // The current node is swapped in for the whole translation so that nested property, null
        // and bind lookups resolve against this statement. It is put back afterwards so the
        // caller's node is current again once this returns. The restore is not in a finally block,
        // so an exception leaves this statement as the current node.
        traverseTreeContext.setCurrentDqlNode(selectStatement);
        if (selectStatement != null) {
            result = new SelectStatement();

            result.setSelectPart(translateSelectPart(selectStatement.getSelectPart()));

            List<OrderByItem> orderByList = selectStatement.getOrderByItems();
            if (orderByList != null) {
                for (OrderByItem item: orderByList) {
                    result.getOrderByItems().add(translateOrderByItem(item));
                }
            }
        }
        traverseTreeContext.setCurrentDqlNode(oldDqlNode);
        return result;
    }

     /**
     * Returns <code>Expression</code> object that represents the propertyRef.
     * @param propertyRef DqlPropertyRef object
     * @return the SqlPropertyRef object
     */
    protected Expression translatePropertyRef(PropertyRef propertyRef) {
        Expression result = null;
        if(propertyRef != null) {
            // Property references carry no context of their own. The SQL column comes from the
            // SelectContext of the current node, so this must run while translateSelect or
            // translateSubselect has set that node.
            TraverseContext traverseContext = traverseTreeContext.getTraverseContext(traverseTreeContext.getCurrentDqlNode());
            result = traverseContext.getSelectContext().getSqlExpression(propertyRef);
        }
        return result;
    }


    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param selectPart DqlSelectPart object
     * @return the SqlSelectPart object
     */
    protected SelectPart translateSelectPart(com.hp.systinet.dql.model.SelectPart selectPart) {
        if (selectPart != null) {
            if(selectPart instanceof Subselect) {
                return translateSubselect((Subselect)selectPart);
            }
            if(selectPart instanceof SubselectCouple) {
                return translateSubselectCouple((SubselectCouple)selectPart);
            }
            if(selectPart instanceof WrappedSelectPart) {
                return translateWrappedSelectPart((WrappedSelectPart)selectPart);
            }
            if(selectPart instanceof SqlFragment) {
                return translateSqlFragment((SqlFragment)selectPart);
            }

            // A non-null part of a type that is not handled fails loudly instead of being skipped.
            // A new SelectPart subtype needs a branch here.
            throw new DqlInternalException(new DqlImplL10n("dqlSqlBuilder.unknownType").arg(selectPart.getClass().getName()).arg(selectPart));
        }
        return null;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param expression DqlExpression object
     * @return the SqlExpression object
     */
    protected Expression translateExpression(com.hp.systinet.dql.model.Expression expression) {
        Expression result = null;
        if (expression != null) {
            if(expression instanceof BinaryExpression) {
                result = translateBinaryExpression((BinaryExpression)expression);

            } else if(expression instanceof CaseExpression) {
                result = translateCaseExpression((CaseExpression)expression);

            } else if(expression instanceof FunctionExpression) {
                result = translateFunctionExpression((FunctionExpression)expression);

            } else if(expression instanceof NullExpression) {
                result = translateNullExpression((NullExpression)expression);

            } else if(expression instanceof NumberExpression) {
                result = translateNumberExpression((NumberExpression)expression);

            } else if(expression instanceof PropertyRef) {
                result = translatePropertyRef((PropertyRef)expression);
            } else if(expression instanceof SqlFragment) {
                result = translateSqlFragment((SqlFragment)expression);

            } else if(expression instanceof StringExpression) {
                result = translateStringExpression((StringExpression)expression);

            } else if(expression instanceof UnaryExpression) {
                result = translateUnaryExpression((UnaryExpression)expression);

            } else if(expression instanceof VariableExpression) {
                result = translateVariableExpression((VariableExpression)expression);

            }else if(expression instanceof WrappedExpression) {
                result = translateWrappedExpression((WrappedExpression)expression);

            } else {
                // Unknown expression subtypes throw instead of becoming null, so a silently
                // missing column can never end up in the SQL.
                throw new DqlInternalException(new DqlImplL10n("dqlSqlBuilder.unknownType").arg(expression.getClass().getName()).arg(expression));
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param condition DqlCondition object
     * @return the SqlCondition object
     */
    protected Condition translateCondition(com.hp.systinet.dql.model.Condition condition) {
        Condition result = null;
        if (condition != null) {
            if(condition instanceof ComparisonCondition) {
                result = translateComparisonCondition((ComparisonCondition)condition);

            } else if(condition instanceof ExistsCondition) {
                result = translateExistsCondition((ExistsCondition)condition);

            } else if(condition instanceof InCondition) {
                result = translateInCondition((InCondition)condition);

            } else if(condition instanceof LikeCondition) {
                result = translateLikeCondition((LikeCondition)condition);

            } else if(condition instanceof LogicalCondition) {
                result = translateLogicalCondition((LogicalCondition)condition);

            } else if(condition instanceof NotCondition) {
                result = translateNotCondition((NotCondition)condition);

            } else if(condition instanceof NullCondition) {
                result = translateNullCondition((NullCondition)condition);

            } else if(condition instanceof WrappedCondition) {
                result = translateWrappedCondition((WrappedCondition)condition);
                
            }else if(condition instanceof SqlFragment) {
                result = translateSqlFragment((SqlFragment)condition);

            }else if(condition instanceof BindCondition) {
                result = translateBindCondition((BindCondition)condition);

            } else {
                // Unknown condition subtypes throw in the same way. A null condition, in contrast,
                // simply yields null, which callers treat as "no condition".
                throw new DqlInternalException(new DqlImplL10n("dqlSqlBuilder.unknownType").arg(condition.getClass().getName()).arg(condition));
            }
        }
        return result;
    }

    
    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param sqlFragment DqlSqlFragment object
     * @return the SqlSqlFragment object
     */
    protected com.hp.systinet.dql.sql.model.SqlFragment translateSqlFragment(SqlFragment sqlFragment) {
        com.hp.systinet.dql.sql.model.SqlFragment result = null;
        if (sqlFragment != null) {
            result = new com.hp.systinet.dql.sql.model.SqlFragment(sqlFragment.getValue());
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param selectItem DqlSelectItem object
     * @return the SqlSelectItem object
     */
    protected SelectItem translateSelectItem(com.hp.systinet.dql.model.SelectItem selectItem) {
        SelectItem result = null;
        if (selectItem != null) {
            result = new SelectItem();
            result.setExpression(translateExpression(selectItem.getExpression()));
            String longName = selectItem.getAlias();
            // Column aliases go through the alias manager instead of being copied, so the SQL
            // alias may differ from the DQL name. A null alias stays null and is never registered.
            result.setAlias(longName == null ? null : aliasManager.columnAlias(longName));
            result.setAsKeyword(selectItem.isAsKeyword());
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param wrappedSelectPart DqlWrappedSelectPart object
     * @return the SqlWrappedSelectPart object
     */
    protected com.hp.systinet.dql.sql.model.WrappedSelectPart translateWrappedSelectPart(WrappedSelectPart wrappedSelectPart) {
        com.hp.systinet.dql.sql.model.WrappedSelectPart result = null;
        if (wrappedSelectPart != null) {
            result = new com.hp.systinet.dql.sql.model.WrappedSelectPart();
            result.setSelectPart(translateSelectPart(wrappedSelectPart.getSelectPart()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param subselect DqlSubselect object
     * @return the SqlSubselect object
     */
    protected com.hp.systinet.dql.sql.model.Subselect translateSubselect(Subselect subselect) {
        // Save and replace the current node before anything else. Every nested
        // translatePropertyRef, translateNullExpression and translateBindCondition looks up its
        // TraverseContext through the current node, so they must see this subselect. The context
        // is fetched before the null check, so the lookup also runs for a null subselect.
        DqlNode oldDqlNode = traverseTreeContext.getCurrentDqlNode();
        traverseTreeContext.setCurrentDqlNode(subselect);
        TraverseContext traverseContext = traverseTreeContext.getTraverseContext(subselect);
        com.hp.systinet.dql.sql.model.Subselect result = null;
        if (subselect != null) {
            result = new com.hp.systinet.dql.sql.model.Subselect();

            result.setSelectListModifier(translateSelectListModifier(subselect.getSelectListModifier()));

            List<com.hp.systinet.dql.model.SelectItem> selectItems = subselect.getSelectItems();
            if (selectItems != null) {
                for (com.hp.systinet.dql.model.SelectItem item: selectItems) {
                    result.addSelectItem(translateSelectItem(item));
                }
            }


            // inserting the main join fragment
            SelectContext context = traverseContext.getSelectContext();
            // The main join fragment supplies the FROM items and the join predicates that tie the
            // property tables together. Its where condition is set first, so the user's WHERE
            // below is merged onto it rather than replacing it.
            JoinFragment joinFragment = context.getMainJoinFragment();
            result.getFromItems().addAll(joinFragment.getFromItems());
            result.setWhereCondition(joinFragment.getWhereCondition());

            com.hp.systinet.dql.model.Condition whereCondition = subselect.getWhereCondition();
            // A null or fully dropped WHERE translates to null. The merge then keeps only the join
            // condition; with no join condition either, nothing is added.
            Condition translatedCondition = translateCondition(whereCondition);
            // Decoration is applied to the translated user condition only, before merging. The
            // join predicates set above are never decorated.
            translatedCondition = context.decorateCondition(translatedCondition);
            result.setWhereCondition(TranslationHelper.mergeConditions(result.getWhereCondition(), translatedCondition));
            

            List<com.hp.systinet.dql.model.Expression> groupByItems = subselect.getGroupByItems();
            if (groupByItems != null) {
                for (com.hp.systinet.dql.model.Expression item: groupByItems) {
                    result.addGroupByItem(translateExpression(item));
                }
            }

            com.hp.systinet.dql.model.Condition havingCondition = subselect.getHavingCondition();
            result.setHavingCondition(translateCondition(havingCondition));
        }
        // Restoring the node here keeps sibling subselects, such as the other half of a
        // SubselectCouple, from resolving properties against this one's context.
        traverseTreeContext.setCurrentDqlNode(oldDqlNode);
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param unaryExpression DqlUnaryExpression object
     * @return the SqlUnaryExpression object
     */
    protected com.hp.systinet.dql.sql.model.UnaryExpression translateUnaryExpression(UnaryExpression unaryExpression) {
        com.hp.systinet.dql.sql.model.UnaryExpression result = null;
        if (unaryExpression != null) {
            result = new com.hp.systinet.dql.sql.model.UnaryExpression();

            result.setExpression(translateExpression(unaryExpression.getExpression()));

            result.setOperator(translateOperator(unaryExpression.getOperator()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param operator DqlUnaryExpression.Operator object
     * @return the SqlUnaryExpression.Operator object
     */
    protected com.hp.systinet.dql.sql.model.UnaryExpression.Operator
    translateOperator(UnaryExpression.Operator operator) {

        com.hp.systinet.dql.sql.model.UnaryExpression.Operator result = null;

        if (operator != null) {
            // An operator not listed in this switch maps to null without an error. The same holds
            // for every operator and modifier mapping below.
            switch (operator) {
                case PLUS:
                    result = com.hp.systinet.dql.sql.model.UnaryExpression.Operator.PLUS;
                    break;
                case MINUS:
                    result = com.hp.systinet.dql.sql.model.UnaryExpression.Operator.MINUS;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param selectListModifier DqlSubselect.SelectListModifier object
     * @return the SqlSubselect.SelectListModifier object
     */
    protected com.hp.systinet.dql.sql.model.Subselect.SelectListModifier
    translateSelectListModifier(Subselect.SelectListModifier selectListModifier) {

        com.hp.systinet.dql.sql.model.Subselect.SelectListModifier result = null;

        if (selectListModifier != null) {
            // Only DISTINCT has an SQL counterpart. Any other modifier, or none, yields null,
            // which means no modifier is printed.
            switch (selectListModifier) {
                case DISTINCT:
                    result = com.hp.systinet.dql.sql.model.Subselect.SelectListModifier.DISTINCT;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param subselectCouple DqlSubselectCouple object
     * @return the SqlSubselectCouple object
     */
    protected com.hp.systinet.dql.sql.model.SubselectCouple
    translateSubselectCouple(SubselectCouple subselectCouple) {

        com.hp.systinet.dql.sql.model.SubselectCouple result = null;
        if (subselectCouple != null) {
            result = new com.hp.systinet.dql.sql.model.SubselectCouple();

            result.setSelectPart1(translateSelectPart(subselectCouple.getSelectPart1()));

            result.setOperator(translateOperator(subselectCouple.getOperator()));

            result.setSelectPart2(translateSelectPart(subselectCouple.getSelectPart2()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param operator SubselectCouple.Operator object
     * @return the SqlSubselectCouple.Operator object
     */
    protected com.hp.systinet.dql.sql.model.SubselectCouple.Operator
    translateOperator(SubselectCouple.Operator operator) {

        com.hp.systinet.dql.sql.model.SubselectCouple.Operator result = null;
        if (operator != null) {
            switch (operator) {
                // Any operator outside these four cases yields null for the couple operator.
                case UNION:
                    result = com.hp.systinet.dql.sql.model.SubselectCouple.Operator.UNION;
                    break;
                
                case UNION_ALL:
                    result = com.hp.systinet.dql.sql.model.SubselectCouple.Operator.UNION_ALL;
                    break;

                case EXCEPT:
                    // Oracle spells set difference MINUS. Every other database gets EXCEPT.
                    if (dbType.equals(DbType.oracle)) {
                        result = com.hp.systinet.dql.sql.model.SubselectCouple.Operator.MINUS;
                    } else {
                        result = com.hp.systinet.dql.sql.model.SubselectCouple.Operator.EXCEPT;
                    }
                    break;

                case INTERSECT:
                    result = com.hp.systinet.dql.sql.model.SubselectCouple.Operator.INTERSECT;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param orderByItem DqlOrderByItem object
     * @return the SqlOrderByItem object
     */
    protected com.hp.systinet.dql.sql.model.OrderByItem translateOrderByItem(OrderByItem orderByItem) {
        com.hp.systinet.dql.sql.model.OrderByItem result = null;
        if (orderByItem != null) {
            result = new com.hp.systinet.dql.sql.model.OrderByItem();
            // A null direction stays null, so the ORDER BY item is printed without ASC or DESC.
            result.setDirection(translateDirection(orderByItem.getDirection()));
            result.setExpression(translateExpression(orderByItem.getExpression()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param direction DqlOrderByItem.Direction object
     * @return the SqlOrderByItem.Direction object
     */
    protected com.hp.systinet.dql.sql.model.OrderByItem.Direction
    translateDirection(OrderByItem.Direction direction) {

        com.hp.systinet.dql.sql.model.OrderByItem.Direction result  = null;

        if (direction != null) {
            switch (direction) {
                case ASC:
                    result = com.hp.systinet.dql.sql.model.OrderByItem.Direction.ASC;
                    break;
                case DESC:
                    result = com.hp.systinet.dql.sql.model.OrderByItem.Direction.DESC;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param wrappedExpression DqlWrappedExpression object
     * @return the SqlWrappedExpression object
     */
    protected com.hp.systinet.dql.sql.model.WrappedExpression
    translateWrappedExpression(WrappedExpression wrappedExpression) {

        com.hp.systinet.dql.sql.model.WrappedExpression result  = null;

        if (wrappedExpression != null) {
            result = new com.hp.systinet.dql.sql.model.WrappedExpression();
            // A wrapped expression holds either an expression or a nested select. Each is
            // translated only when present, so a scalar subquery keeps its own current node
            // handling through translateSelect.
            if(wrappedExpression.getExpression() != null) {
                result.setExpression(translateExpression(wrappedExpression.getExpression()));
            }
            if(wrappedExpression.getSelect() != null) {
                // translateSelect switches the current node to the nested statement and restores
                // it afterwards, so properties inside it resolve against its own context.
                result.setSelect(translateSelect(wrappedExpression.getSelect()));
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param variableExpression DqlVariableExpression object
     * @return the SqlVariableExpression object
     */
    protected com.hp.systinet.dql.sql.model.VariableExpression
    translateVariableExpression(VariableExpression variableExpression) {

        com.hp.systinet.dql.sql.model.VariableExpression result = null;
        if (variableExpression != null) {
            // Each variable occurrence becomes its own positional "?" marker. It is appended to
            // the SQL variable list in traversal order, so the list order is the bind-parameter
            // order of the final statement. The map lets each marker be traced back to its DQL
            // variable, so a variable used twice appears twice in the list.
            result = new com.hp.systinet.dql.sql.model.VariableExpression("?");
            traverseTreeContext.getSqlVariables().add(result);
            traverseTreeContext.getSql2dqlVariable().put(result, variableExpression);
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param stringExpression DqlStringExpression object
     * @return the SqlStringExpression object
     */
    protected com.hp.systinet.dql.sql.model.StringExpression
    translateStringExpression(StringExpression stringExpression) {

        com.hp.systinet.dql.sql.model.StringExpression result = null;
        if (stringExpression != null) {
            result = new com.hp.systinet.dql.sql.model.StringExpression(stringExpression.getValue(), stringExpression.isN());
        }
        return result;
    }

    
    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param numberExpression DqlNumberExpression object
     * @return the SqlNumberExpression object
     */
    protected com.hp.systinet.dql.sql.model.NumberExpression
    translateNumberExpression(NumberExpression numberExpression) {

        com.hp.systinet.dql.sql.model.NumberExpression result  = null;
        if (numberExpression != null) {
            result = new com.hp.systinet.dql.sql.model.NumberExpression(numberExpression.getValue());
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param nullExpression DqlNullExpression object
     * @return the SqlExpression object which is related to nullExpression
     */
    protected Expression translateNullExpression(NullExpression nullExpression) {
        if (nullExpression != null) {
            //traverse tree is needed to be queried for metadata information
            DqlNode currentDqlNode = traverseTreeContext.getCurrentDqlNode();
            TraverseContext context = traverseTreeContext.getTraverseContext(currentDqlNode);
            // The SelectContext decides what SQL a NULL becomes, using the metadata reachable from
            // the current node's context.
            return context.getSelectContext().translateNullExpression(nullExpression);
        }
        return null;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param functionExpression DqlFunctionExpression object
     * @return the SqlFunctionExpression object
     */
    protected com.hp.systinet.dql.sql.model.FunctionExpression
    translateFunctionExpression(FunctionExpression functionExpression) {
        com.hp.systinet.dql.sql.model.FunctionExpression result = null;
        if (functionExpression != null) {
            result = new com.hp.systinet.dql.sql.model.FunctionExpression();

            String fname = functionExpression.getName();
            // The registry maps DQL function names to database-specific SQL names. A name with no
            // registered function is an internal error, not a pass-through.
            DqlFunction dqlFunction = dqlFunctionRegistry.getDqlFunction(fname);
            if (dqlFunction == null) {
                throw new DqlInternalException(
                    new DqlImplL10n("dqlSqlBuilder.unknownFunction").arg(fname));
            }
            // The emitted name depends on dbType, so one DQL function may print differently per
            // database.
            result.setName(dqlFunction.getSqlName(dbType));

            result.setDistinct(functionExpression.isDistinct());

            result.setParameterAsterisk(functionExpression.isParameterAsterisk());

            List<com.hp.systinet.dql.model.Expression> parameters = functionExpression.getParameters();
            if (parameters != null) {
                // Parameters keep their order. A null parameter translates to null and is still
                // added in its slot.
                for (com.hp.systinet.dql.model.Expression item: parameters) {
                    result.addParameter(translateExpression(item));
                }
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param caseExpression DqlCaseExpression object
     * @return the SqlCaseExpression object
     */
    protected com.hp.systinet.dql.sql.model.CaseExpression translateCaseExpression(CaseExpression caseExpression) {
        com.hp.systinet.dql.sql.model.CaseExpression result = null;
        if (caseExpression != null) {
            result = new com.hp.systinet.dql.sql.model.CaseExpression();
            List<WhenClause> clauseList = caseExpression.getWhenClauses();
            if (clauseList != null) {
                for (WhenClause when: clauseList) {
                    // The WHEN clauses keep their DQL order, because CASE picks the first matching
                    // one. A missing ELSE translates to null.
                    result.addWhenClause(translateWhenCondition(when));
                }
            }
            result.setElseExpression(translateExpression(caseExpression.getElseExpression()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param when DqlWhenClause object
     * @return the SqlWhenClause object
     */
    protected com.hp.systinet.dql.sql.model.WhenClause translateWhenCondition(WhenClause when) {
        com.hp.systinet.dql.sql.model.WhenClause result = null;
        if (when != null) {
            result = new com.hp.systinet.dql.sql.model.WhenClause();
            // The WHEN condition is translated with the same null dropping as elsewhere, so a
            // condition that vanishes leaves the clause without a condition.
            result.setWhenCondition(translateCondition(when.getWhenCondition()));
            result.setThenExpression(translateExpression(when.getThenExpression()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param binaryExpression DqlBinaryExpression object
     * @return the SqlBinaryExpression object
     */
    protected com.hp.systinet.dql.sql.model.BinaryExpression
    translateBinaryExpression(BinaryExpression binaryExpression) {

        com.hp.systinet.dql.sql.model.BinaryExpression result = null;
        if (binaryExpression != null) {
            result = new com.hp.systinet.dql.sql.model.BinaryExpression();


            result.setExpression1(translateExpression(binaryExpression.getExpression1()));

            result.setOperator(translateOperator(binaryExpression.getOperator()));

            result.setExpression2(translateExpression(binaryExpression.getExpression2()));
        }
        return result;
    }

    /**
     * Makes the same as <code>translate(Node)</code>.
     * Only difference: uses professors method of model classes.
     * @param operator DqlBinaryExpression.Operator object
     * @return the SqlBinaryExpression.Operator object
     */
    protected com.hp.systinet.dql.sql.model.BinaryExpression.Operator
    translateOperator(BinaryExpression.Operator operator) {

        com.hp.systinet.dql.sql.model.BinaryExpression.Operator result = null;
        if (operator != null) {
            switch (operator) {
                case PLUS:
                    result = com.hp.systinet.dql.sql.model.BinaryExpression.Operator.PLUS;
                    break;
                case MINUS:
                    result = com.hp.systinet.dql.sql.model.BinaryExpression.Operator.MINUS;
                    break;
                case CONCAT:
                    // On SQL Server, string concatenation is written with +, so CONCAT turns into
                    // PLUS. A later change to how PLUS is printed would also change concatenation
                    // there.
                    if (dbType.equals(DbType.mssql)) {
                        result = com.hp.systinet.dql.sql.model.BinaryExpression.Operator.PLUS;
                    } else {
                        result = com.hp.systinet.dql.sql.model.BinaryExpression.Operator.CONCAT;
                    }
                    break;
                case MULTIPLY:
                    result = com.hp.systinet.dql.sql.model.BinaryExpression.Operator.MULTIPLY;
                    break;
                case DIVIDE:
                    result = com.hp.systinet.dql.sql.model.BinaryExpression.Operator.DIVIDE;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param wrappedCondition DqlWrappedCondition object
     * @return the SqlWrappedCondition object
     */
    protected com.hp.systinet.dql.sql.model.WrappedCondition
    translateWrappedCondition(WrappedCondition wrappedCondition) {

        com.hp.systinet.dql.sql.model.WrappedCondition result = null;

        if (wrappedCondition != null) {
            Condition translatedCondition = translateCondition(wrappedCondition.getCondition());
            // A wrapped condition whose content drops out, for example an AND whose children were
            // all null, disappears entirely. That way no empty parentheses are emitted.
            if(translatedCondition != null) {
                // only if the condition is not null
                result = new com.hp.systinet.dql.sql.model.WrappedCondition();
                result.setCondition(translatedCondition);
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param nullCondition DqlNullCondition object
     * @return the SqlNullCondition object
     */
    protected com.hp.systinet.dql.sql.model.NullCondition
    translateNullCondition(NullCondition nullCondition) {

        com.hp.systinet.dql.sql.model.NullCondition result = null;

        if (nullCondition != null) {
            result = new com.hp.systinet.dql.sql.model.NullCondition();

            result.setExpression(translateExpression(nullCondition.getExpression()));

            result.setNot(nullCondition.isNot());
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param notCondition DqlNotCondition object
     * @return the SqlNotCondition object
     */
    protected com.hp.systinet.dql.sql.model.NotCondition
    translateNotCondition(NotCondition notCondition) {

        // The result is created before the null check. A null input therefore still returns a
        // NotCondition, with no inner condition set.
        com.hp.systinet.dql.sql.model.NotCondition result =
                new com.hp.systinet.dql.sql.model.NotCondition();

        if (notCondition != null) {
            result.setCondition(translateCondition(notCondition.getCondition()));
        }

        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param logicalCondition DqlLogicalCondition object
     * @return the SqlLogicalCondition object
     */
    protected com.hp.systinet.dql.sql.model.LogicalCondition
    translateLogicalCondition(LogicalCondition logicalCondition) {

        com.hp.systinet.dql.sql.model.LogicalCondition result = null;

        if (logicalCondition != null) {
            result = new com.hp.systinet.dql.sql.model.LogicalCondition();

            List<com.hp.systinet.dql.model.Condition> conditions =
                    logicalCondition.getConditions();

            if (conditions != null) {
                for (com.hp.systinet.dql.model.Condition condition: conditions) {
                    // Null child conditions are skipped. A DQL AND of three children where one is
                    // null becomes an SQL AND of two.
                    addCondition(result, translateCondition(condition));
                }
            }

            result.setOperator(translateOperator(logicalCondition.getOperator()));

            // With no surviving children the whole logical condition becomes null, so the
            // enclosing condition or WHERE clause omits it.
            if (result.getConditions() == null || result.getConditions().isEmpty())
                result = null;
        }
        return result;
    }

    private void addCondition(
            com.hp.systinet.dql.sql.model.LogicalCondition result, Condition item) {
        // A single null check used for every child, so callers can pass translation results
        // straight in.
        if (item != null) {
            result.addCondition(item);
        }
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param operator DqlLogicalCondition.Operator object
     * @return the SqlLogicalCondition.Operator object
     */
    protected com.hp.systinet.dql.sql.model.LogicalCondition.Operator
    translateOperator(LogicalCondition.Operator operator) {

        com.hp.systinet.dql.sql.model.LogicalCondition.Operator result = null;
        if (operator != null) {
            switch (operator) {
                case AND:
                    result = com.hp.systinet.dql.sql.model.LogicalCondition.Operator.AND;
                    break;
                case OR:
                    result = com.hp.systinet.dql.sql.model.LogicalCondition.Operator.OR;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param likeCondition DqlLikeCondition object
     * @return the SqlLikeCondition object
     */
    protected com.hp.systinet.dql.sql.model.LikeCondition
    translateLikeCondition(LikeCondition likeCondition) {

        com.hp.systinet.dql.sql.model.LikeCondition result = null;
        if (likeCondition != null) {
            result = new com.hp.systinet.dql.sql.model.LikeCondition();

            result.setExpression(translateExpression(likeCondition.getExpression()));

            result.setNot(likeCondition.isNot());

            result.setPattern(translateExpression(likeCondition.getPattern()));

            result.setEscape(likeCondition.getEscape());
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param inCondition DqlInCondition object
     * @return the SqlInCondition object
     */
    protected com.hp.systinet.dql.sql.model.InCondition
    translateInCondition(InCondition inCondition) {

        com.hp.systinet.dql.sql.model.InCondition result = null;

        if (inCondition != null) {
            result = new com.hp.systinet.dql.sql.model.InCondition();

            result.setExpression(translateExpression(inCondition.getExpression()));

            result.setNot(inCondition.isNot());

            // Both the value list and the subquery are translated. Whichever is absent in the DQL
            // stays null in the SQL.
            result.setExpressionList(translateExpressionList(inCondition.getExpressionList()));

            result.setSelectPart(translateSelectPart(inCondition.getSelectPart()));
      }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param expressionList List of DqlExpression
     * @return List of SqlExpression
     */
    protected List<Expression> translateExpressionList(List<com.hp.systinet.dql.model.Expression> expressionList) {
        List<Expression> result = null;
        if (expressionList != null) {
            // The result list matches the input size and order. A null element stays null at its
            // position.
            result = new ArrayList<Expression>(expressionList.size());
            for (com.hp.systinet.dql.model.Expression expression : expressionList) {
                result.add(translateExpression(expression));
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param existsCondition DqlExists object
     * @return the SqlExists object
     */
    protected com.hp.systinet.dql.sql.model.ExistsCondition
    translateExistsCondition(ExistsCondition existsCondition) {
        com.hp.systinet.dql.sql.model.ExistsCondition result = null;
        if (existsCondition != null) {
            result = new com.hp.systinet.dql.sql.model.ExistsCondition();
            // The subquery is translated through translateSelectPart, so a Subselect inside sets
            // and restores the current node itself.
            result.setSelectPart(translateSelectPart(existsCondition.getSelectPart()));
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param comparisonCondition DqlComparisonCondition object
     * @return the SqlComparisonCondition object
     */
    protected com.hp.systinet.dql.sql.model.ComparisonCondition
    translateComparisonCondition(ComparisonCondition comparisonCondition) {

        com.hp.systinet.dql.sql.model.ComparisonCondition result = null;
        if (comparisonCondition != null) {
            result = new com.hp.systinet.dql.sql.model.ComparisonCondition();

            result.setExpression1(translateExpression(comparisonCondition.getExpression1()));

            result.setOperator(translateOperator(comparisonCondition.getOperator()));

            result.setExpression2(translateExpression(comparisonCondition.getExpression2()));
        }
        return result;
    }

    /**
     *  Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param operator DqlComparisonCondition.Operator object
     * @return the SqlComparisonCondition.Operator object
     */
    protected com.hp.systinet.dql.sql.model.ComparisonCondition.Operator
    translateOperator(ComparisonCondition.Operator operator) {

        com.hp.systinet.dql.sql.model.ComparisonCondition.Operator result = null;

        if (operator != null) {
            switch (operator) {
                case EQUALS:
                    result = com.hp.systinet.dql.sql.model.ComparisonCondition.Operator.EQUALS;
                    break;

                case NOTEQUAL:
                    result = com.hp.systinet.dql.sql.model.ComparisonCondition.Operator.NOTEQUAL;
                    break;

                case GREATER:
                    result = com.hp.systinet.dql.sql.model.ComparisonCondition.Operator.GREATER;
                    break;

                case GREATEROREQUALS:
                    result = com.hp.systinet.dql.sql.model.ComparisonCondition.Operator.GREATEROREQUALS;
                    break;

                case LESS:
                    result = com.hp.systinet.dql.sql.model.ComparisonCondition.Operator.LESS;
                    break;

                case LESSOREQUALS:
                    result = com.hp.systinet.dql.sql.model.ComparisonCondition.Operator.LESSOREQUALS;
                    break;
            }
        }
        return result;
    }

    /**
     * Works like <code>translate(Node)</code> but
     * uses professors method of model classes.
     * @param bindCondition DqlBindCondition object
     * @return the SqlCondition object
     */
    protected Condition translateBindCondition(BindCondition bindCondition) {
        Condition result = null ;
        if (bindCondition != null) {
            TraverseContext context = traverseTreeContext.getTraverseContext(traverseTreeContext.getCurrentDqlNode());
            // The bind condition is produced by the current node's SelectContext and is not built
            // here, so it depends on that context's state.
            result = context.getSelectContext().getBindCondition(bindCondition);
        }
        return result;
    }
}
