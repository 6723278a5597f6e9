/*
 * Holds a multiproperty reference, a comparison operator and a subselect expression as one pending
 * comparison. The fields are package-private, so translator code reads them directly; nothing is
 * evaluated here.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.sql.model.ComparisonCondition;
import com.hp.systinet.dql.sql.model.Expression;

/**
 * Condition which compares multiproperty and subselect expression.
 */
public class DeferredCondition {
    PropertyRef propertyRef;
    ComparisonCondition.Operator operator;
    Expression expression;

    public DeferredCondition(PropertyRef propertyRef, ComparisonCondition.Operator operator, Expression expression) {
        this.propertyRef = propertyRef;
        this.operator = operator;
        this.expression = expression;
    }
}
