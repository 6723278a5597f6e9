/*
 * DQL tree grammar: walks the AST built by Dql.g and builds the DQL model
 * (com.hp.systinet.dql.model), a fresh node for every occurrence. Identifiers, numbers, variable
 * and macro names, function names and the LIKE escape are kept as written. Any mismatch throws a
 * DqlParseExceptionImpl of type TREE_PARSER.
 */
tree grammar DqlTree;

options {
    tokenVocab = Dql;
    ASTLabelType = CommonTree;
}

@header {
package com.hp.systinet.dql.gen;

import com.hp.systinet.dql.DqlParseException;
import com.hp.systinet.dql.impl.parser.DqlParseExceptionImpl;
import com.hp.systinet.dql.model.*;
import com.hp.systinet.lang.Pair;
}

@members {
    /** Stops at the first mismatch instead of recovering: throws it with its position. */
    @Override
    public void reportError(RecognitionException e) {
        throw new DqlParseExceptionImpl(DqlParseException.Type.TREE_PARSER, getErrorMessage(e, getTokenNames()), e);
    }

    private static SubselectCouple couple(SubselectCouple.Operator operator, SelectPart selectPart1, SelectPart selectPart2) {
        SubselectCouple couple = new SubselectCouple();
        couple.setOperator(operator);
        couple.setSelectPart1(selectPart1);
        couple.setSelectPart2(selectPart2);
        return couple;
    }

    private static ComparisonCondition comparison(ComparisonCondition.Operator operator, Expression expression1, Expression expression2) {
        ComparisonCondition comparison = new ComparisonCondition();
        comparison.setOperator(operator);
        comparison.setExpression1(expression1);
        comparison.setExpression2(expression2);
        return comparison;
    }

    private static BinaryExpression binary(BinaryExpression.Operator operator, Expression expression1, Expression expression2) {
        BinaryExpression binary = new BinaryExpression();
        binary.setOperator(operator);
        binary.setExpression1(expression1);
        binary.setExpression2(expression2);
        return binary;
    }

    private static UnaryExpression unary(UnaryExpression.Operator operator, Expression expression) {
        UnaryExpression unary = new UnaryExpression();
        unary.setOperator(operator);
        unary.setExpression(expression);
        return unary;
    }
}

// ---------------------------------------------------------------- entry points
// Each entry rule returns the model in _dql and the root node it walked ($start); with two
// return values ANTLR generates the dql_return, expression_fragment_return and
// condition_fragment_return classes that impl.parser.DqlParser reads _dql from.

dql returns [DqlStatement _dql, CommonTree root]
    : statement { $_dql = $statement.value; $root = $start; }
    ;

expression_fragment returns [Expression _dql, CommonTree root]
    : expression { $_dql = $expression.value; $root = $start; }
    ;

condition_fragment returns [Condition _dql, CommonTree root]
    : condition { $_dql = $condition.value; $root = $start; }
    ;

statement returns [DqlStatement value]
    : selectStatement { $value = $selectStatement.value; }
    | ^(ASSERT condition)
      {
          AssertStatement assertStatement = new AssertStatement();
          assertStatement.setCondition($condition.value);
          $value = assertStatement;
      }
    ;

// ---------------------------------------------------------------- statements

selectStatement returns [SelectStatement value]
@init { $value = new SelectStatement(); }
    : ^(SELECT_STATEMENT selectPart { $value.setSelectPart($selectPart.value); }
        (^(ORDER (orderItem { $value.addOrderByItem($orderItem.value); })+))?)
    ;

orderItem returns [OrderByItem value]
@init { $value = new OrderByItem(); }
    : ^(ORDER_ITEM expression { $value.setExpression($expression.value); }
        ( ASC { $value.setDirection(OrderByItem.Direction.ASC); }
        | DESC { $value.setDirection(OrderByItem.Direction.DESC); }
        )?)
    ;

selectPart returns [SelectPart value]
    : ^(UNION p1=selectPart p2=selectPart) { $value = couple(SubselectCouple.Operator.UNION, $p1.value, $p2.value); }
    | ^(UNION_ALL p1=selectPart p2=selectPart) { $value = couple(SubselectCouple.Operator.UNION_ALL, $p1.value, $p2.value); }
    | ^(INTERSECT p1=selectPart p2=selectPart) { $value = couple(SubselectCouple.Operator.INTERSECT, $p1.value, $p2.value); }
    | ^(EXCEPT p1=selectPart p2=selectPart) { $value = couple(SubselectCouple.Operator.EXCEPT, $p1.value, $p2.value); }
    | ^(WRAPPED_SELECT p=selectPart)
      {
          WrappedSelectPart wrapped = new WrappedSelectPart();
          wrapped.setSelectPart($p.value);
          $value = wrapped;
      }
    | subselect { $value = $subselect.value; }
    | nativeSql { $value = $nativeSql.value; }
    ;

subselect returns [Subselect value]
@init { $value = new Subselect(); }
    : ^(SUBSELECT
        (DISTINCT { $value.setSelectListModifier(Subselect.SelectListModifier.DISTINCT); })?
        ^(SELECT_ITEMS (selectItem { $value.addSelectItem($selectItem.value); })+)
        ^(FROM_ITEMS (fromItem { $value.addFromItem($fromItem.value); })+)
        (^(WHERE where=condition { $value.setWhereCondition($where.value); }))?
        (^(GROUP (expression { $value.addGroupByItem($expression.value); })+))?
        (^(HAVING having=condition { $value.setHavingCondition($having.value); }))?)
    ;

selectItem returns [SelectItem value]
@init { $value = new SelectItem(); }
    : ^(SELECT_ITEM expression { $value.setExpression($expression.value); }
        (identifier { $value.setAlias($identifier.value); })?
        (AS { $value.setAsKeyword(true); })?)
    ;

// ---------------------------------------------------------------- from

fromItem returns [FromItem value]
    : aliasedRef { $value = $aliasedRef.value; }
    | fixedProperty { $value = $fixedProperty.value; }
    | join { $value = $join.value; }
    ;

aliasedRef returns [AliasedRef value]
    : artifactRef { $value = $artifactRef.value; }
    | subqueryRef { $value = $subqueryRef.value; }
    ;

artifactRef returns [ArtifactRef value]
@init { $value = new ArtifactRef(); }
    : ^(ARTIFACT_REF name=identifier { $value.setName($name.value); }
        (alias=identifier { $value.setAlias($alias.value); })?
        (^(MODIFIERS (ID { $value.addModifier(ArtifactRef.Modifier.valueOf($ID.text.toLowerCase())); })+))?)
    ;

subqueryRef returns [SubqueryRef value]
@init { $value = new SubqueryRef(); }
    : ^(SUBQUERY_REF selectPart { $value.setSelectPart($selectPart.value); }
        (identifier { $value.setAlias($identifier.value); })?)
    ;

fixedProperty returns [FixedProperty value]
@init { $value = new FixedProperty(); }
    : ^(FIXED_PROPERTY propertyRef identifier)
      {
          $value.setPropertyRef($propertyRef.value);
          $value.setAlias($identifier.value);
      }
    ;

join returns [Join value]
@init { $value = new Join(); }
    : ^(JOIN
        ( INNER { $value.setDirection(Join.Direction.INNER); }
        | LEFT { $value.setDirection(Join.Direction.LEFT); }
        )?
        aliasedRef { $value.setRef($aliasedRef.value); }
        (^(USING propertyRef { $value.setUsingPropertyRef($propertyRef.value); }))?
        (^(ON condition { $value.setOnCondition($condition.value); }))?)
    ;

// ---------------------------------------------------------------- conditions

condition returns [Condition value]
    : ^(OR { LogicalCondition or = new LogicalCondition(); or.setOperator(LogicalCondition.Operator.OR); $value = or; }
        (c=condition { or.addCondition($c.value); })+)
    | ^(AND { LogicalCondition and = new LogicalCondition(); and.setOperator(LogicalCondition.Operator.AND); $value = and; }
        (c=condition { and.addCondition($c.value); })+)
    | ^(NOT c=condition)
      {
          NotCondition not = new NotCondition();
          not.setCondition($c.value);
          $value = not;
      }
    | ^(WRAPPED_CONDITION c=condition)
      {
          WrappedCondition wrapped = new WrappedCondition();
          wrapped.setCondition($c.value);
          $value = wrapped;
      }
    | ^(EXISTS selectPart)
      {
          ExistsCondition exists = new ExistsCondition();
          exists.setSelectPart($selectPart.value);
          $value = exists;
      }
    | ^(BIND_CONDITION { BindCondition bind = new BindCondition(); $value = bind; }
        propertyRef { bind.setPropertyRef($propertyRef.value); }
        (identifier { bind.setTargetArtifact($identifier.value); })?)
    | ^(EQ e1=expression e2=expression) { $value = comparison(ComparisonCondition.Operator.EQUALS, $e1.value, $e2.value); }
    | ^(NEQ e1=expression e2=expression) { $value = comparison(ComparisonCondition.Operator.NOTEQUAL, $e1.value, $e2.value); }
    | ^(GT e1=expression e2=expression) { $value = comparison(ComparisonCondition.Operator.GREATER, $e1.value, $e2.value); }
    | ^(GE e1=expression e2=expression) { $value = comparison(ComparisonCondition.Operator.GREATEROREQUALS, $e1.value, $e2.value); }
    | ^(LT e1=expression e2=expression) { $value = comparison(ComparisonCondition.Operator.LESS, $e1.value, $e2.value); }
    | ^(LE e1=expression e2=expression) { $value = comparison(ComparisonCondition.Operator.LESSOREQUALS, $e1.value, $e2.value); }
    | ^(IS_NULL { NullCondition isNull = new NullCondition(); $value = isNull; }
        e=expression { isNull.setExpression($e.value); }
        (NOT { isNull.setNot(true); })?)
    | ^(LIKE { LikeCondition like = new LikeCondition(); $value = like; }
        e=expression { like.setExpression($e.value); }
        pattern=expression { like.setPattern($pattern.value); }
        (NOT { like.setNot(true); })?
        (^(ESCAPE STRING { like.setEscape($STRING.text); }))?)
    | ^(IN { InCondition in = new InCondition(); $value = in; }
        e=expression { in.setExpression($e.value); }
        ( ^(IN_LIST (item=expression { in.addExpression($item.value); })+)
        | ^(IN_SELECT selectPart { in.setSelectPart($selectPart.value); })
        | ^(IN_MACRO macro { in.setMacro($macro.value); })
        )
        (NOT { in.setNot(true); })?)
    | nativeSql { $value = $nativeSql.value; }
    ;

macro returns [Macro value]
@init { $value = new Macro(); }
    : ^(MACRO MACRO_NAME { $value.setName($MACRO_NAME.text); }
        (expression { $value.addParameter($expression.value); })*)
    ;

// ---------------------------------------------------------------- expressions

expression returns [Expression value]
    : ^(PLUS e1=expression e2=expression) { $value = binary(BinaryExpression.Operator.PLUS, $e1.value, $e2.value); }
    | ^(MINUS e1=expression e2=expression) { $value = binary(BinaryExpression.Operator.MINUS, $e1.value, $e2.value); }
    | ^(CONCAT e1=expression e2=expression) { $value = binary(BinaryExpression.Operator.CONCAT, $e1.value, $e2.value); }
    | ^(STAR e1=expression e2=expression) { $value = binary(BinaryExpression.Operator.MULTIPLY, $e1.value, $e2.value); }
    | ^(SLASH e1=expression e2=expression) { $value = binary(BinaryExpression.Operator.DIVIDE, $e1.value, $e2.value); }
    | ^(UNARY_MINUS e=expression) { $value = unary(UnaryExpression.Operator.MINUS, $e.value); }
    | ^(UNARY_PLUS e=expression) { $value = unary(UnaryExpression.Operator.PLUS, $e.value); }
    | NUMBER { $value = new NumberExpression($NUMBER.text); }
    | STRING { $value = new StringExpression($STRING.text); }
    | NSTRING { $value = new StringExpression($NSTRING.text); }
    | NULL { $value = new NullExpression(); }
    | VARIABLE { $value = new VariableExpression($VARIABLE.text); }
    | NAMED_VARIABLE { $value = new VariableExpression($NAMED_VARIABLE.text); }
    | ^(CASE { CaseExpression caseExpression = new CaseExpression(); $value = caseExpression; }
        (^(CASE_WHEN when=condition then=expression)
          {
              WhenClause whenClause = new WhenClause();
              whenClause.setWhenCondition($when.value);
              whenClause.setThenExpression($then.value);
              caseExpression.addWhenClause(whenClause);
          })+
        (^(ELSE otherwise=expression { caseExpression.setElseExpression($otherwise.value); }))?)
    | ^(FUNCTION { FunctionExpression function = new FunctionExpression(); $value = function; }
        ID { function.setName($ID.text); }
        ( STAR { function.setParameterAsterisk(true); }
        | (DISTINCT { function.setDistinct(true); })?
          (parameter=expression { function.addParameter($parameter.value); })*
        ))
    | propertyRef { $value = $propertyRef.value; }
    | ^(SCALAR_SELECT selectStatement)
      {
          WrappedExpression wrapped = new WrappedExpression();
          wrapped.setSelect($selectStatement.value);
          $value = wrapped;
      }
    | ^(WRAPPED_EXPRESSION e=expression)
      {
          WrappedExpression wrapped = new WrappedExpression();
          wrapped.setExpression($e.value);
          $value = wrapped;
      }
    | nativeSql { $value = $nativeSql.value; }
    ;

propertyRef returns [PropertyRef value]
@init { $value = new PropertyRef(); }
    : ^(PROPERTY_REF (identifier { $value.addPropertyPart($identifier.value); })+)
    ;

identifier returns [String value]
    : ID { $value = $ID.text; }
    | QUOTED_ID { $value = $QUOTED_ID.text; }
    ;

// ---------------------------------------------------------------- native SQL

nativeSql returns [SqlFragment value]
@init { $value = new SqlFragment(); }
    : ^(NATIVE STRING { $value.setValue(new StringExpression($STRING.text).getValue()); }
        (idItem { $value.addId($idItem.value); })*)
    ;

/* A declared column: its name and property type, null when not given (text). */
idItem returns [Pair<String, String> value]
    : ^(ID_ITEM column=identifier { $value = new Pair<String, String>($column.value, null); }
        (type=identifier { $value.setSecond($type.value); })?)
    ;
