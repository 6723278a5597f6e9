/*
 * Checks a parsed DQL statement tree and collects errors and warnings into a DqlStatus instead of
 * throwing them. validate creates a fresh DqlValidatorContext for each call and passes it to
 * handleDql, which reaches the overridden handle methods. Each handler checks its own node and
 * then passes the node to the same-named DqlHandler method. doValidation enforces field presence
 * through reflection, driven by OptionalField annotations, while the specific validators check
 * identifiers, literals, variables, macro names and artifact modifiers against fixed syntax. The
 * shared context carries the security mode, the growing status and the set of visited nodes used
 * to detect cycles.
 */
package com.hp.systinet.dql.impl.validator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.impl.DqlStatus;
import com.hp.systinet.dql.impl.DqlStatusItem;
import com.hp.systinet.dql.impl.translator.DqlSecurityModeHolder;
import com.hp.systinet.dql.impl.translator.functions.DqlFunction;
import com.hp.systinet.dql.impl.translator.functions.DqlFunctionRegistry;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.AssertStatement;
import com.hp.systinet.dql.model.BinaryExpression;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.CaseExpression;
import com.hp.systinet.dql.model.ComparisonCondition;
import com.hp.systinet.dql.model.Condition;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.ExistsCondition;
import com.hp.systinet.dql.model.FixedProperty;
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
import com.hp.systinet.dql.model.OptionalField;
import com.hp.systinet.dql.model.OrderByItem;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectItem;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.SqlFragment;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.model.SubqueryRef;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.SubselectCouple;
import com.hp.systinet.dql.model.UnaryExpression;
import com.hp.systinet.dql.model.VariableExpression;
import com.hp.systinet.dql.model.WrappedCondition;
import com.hp.systinet.dql.model.WrappedExpression;
import com.hp.systinet.dql.model.WrappedSelectPart;
import com.hp.systinet.dql.util.DqlHandler;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * DQL structure validator -
 * Takes DQL structure and protects all important places against SQL injection.
 * It also validates presence of all required structures and fields based on optionality
 * of DQL product structures.
 */

public class DqlValidator extends DqlHandler<DqlValidatorContext> {
    /**
     * Looked up by lower-cased function name in handleFunctionExpression. It must be set through
     * the setter before validate meets a function expression; otherwise the resulting
     * NullPointerException is caught by validate and turned into a single error.
     */
    private DqlFunctionRegistry functionRegistry;

    public void setFunctionRegistry(DqlFunctionRegistry functionRegistry) {
        this.functionRegistry = functionRegistry;
    }

    /**
     * Any exception thrown during the walk ends the traversal, including the cyclic-structure
     * exception raised by the context. Items recorded before the exception are kept, and one ERROR
     * carrying the exception message is appended. A null security mode holder turns off the no_acl
     * and native SQL permission checks. The returned object is the context's own status instance.
     */
    public DqlStatus validate(DqlStatement dql, DqlSecurityModeHolder dqlSecurityModeHolder){
        DqlValidatorContext context = new DqlValidatorContext(dqlSecurityModeHolder);
        try {
            handleDql(dql, context); // recurse through the tree, validating each node
        } catch (Exception e){
            context.getValidationResult().addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.exception").arg(e.getMessage())));
            e.printStackTrace();
        }
        return context.getValidationResult();
    }

    /**
     * Matches either a double-quoted run with no inner quotes, such as "\"My Alias\"", or a bare
     * identifier, such as order_1. It is applied with matches(), so the whole string must fit one
     * branch: "1abc", "a b" and "x.y" are all rejected.
     */
    private final Pattern quotedOrDirectIdPattern = Pattern.compile("(\"[^\"]*\")|([a-zA-Z_][a-zA-Z0-9_]*)", Pattern.MULTILINE);

    // The following code contains implementation of the individual handler methods.

    // Several of them contain this code:
    //      <code>
    //      doValidation(structure, parameter);
    //      </code>
    // This is a method call to the generic validation method.
    // This method uses reflection to validate all mandatory fields for the structures
    // of which the DQL model consists. It validates whether basic types as Strings
    // are not null or empty and collections as Sets and Lists are not empty

    @Override
    protected void handleAssertQuery(AssertStatement assertQuery, DqlValidatorContext parameter) {
        doValidation(assertQuery, parameter);
        super.handleAssertQuery(assertQuery, parameter);
    }

    @Override
    protected void handleSelect(SelectStatement select, DqlValidatorContext parameter) {
        doValidation(select, parameter);
        super.handleSelect(select, parameter);
    }

    @Override
    protected void handleSubselect(Subselect subselect, DqlValidatorContext parameter) {
        doValidation(subselect, parameter);
        super.handleSubselect(subselect, parameter);
    }

    @Override
    protected void handleSelectItem(SelectItem selectItem, DqlValidatorContext parameter) {
        doValidation(selectItem, parameter);
        // The alias is optional here, so a null alias passes, but a non-null alias must match the
        // identifier pattern.
        validateQuotedOrDirectId(parameter, selectItem.getAlias(), true);
        super.handleSelectItem(selectItem, parameter);
    }

    @Override
    protected void handleJoin(Join join, DqlValidatorContext parameter) {
        doValidation(join, parameter);
        super.handleJoin(join, parameter);
    }

    @Override
    protected void handleSubqueryRef(SubqueryRef subqueryRef, DqlValidatorContext parameter) {
        doValidation(subqueryRef, parameter);
        // As with select items, a subquery may omit its alias, but a supplied alias must be a
        // quoted or bare identifier.
        validateQuotedOrDirectId(parameter, subqueryRef.getAlias(), true);
        super.handleSubqueryRef(subqueryRef, parameter);
    }

    @Override
    protected void handleFixedProperty(FixedProperty fixedProperty, DqlValidatorContext parameter) {
        doValidation(fixedProperty, parameter);
        // Unlike select items and subqueries, a fixed property must have an alias, so null is
        // reported as an error.
        validateQuotedOrDirectId(parameter, fixedProperty.getAlias(), false);
        super.handleFixedProperty(fixedProperty, parameter);
    }

    @Override
    protected void handleArtifactRef(ArtifactRef artifactRef, DqlValidatorContext parameter) {
        // Using no_acl is only an error when a security mode holder is present and forbids it;
        // with no holder, the modifier is accepted.
        if (artifactRef.getModifiers().contains(ArtifactRef.Modifier.no_acl)) {
            // validate whether no_acl is permitted by the security mode
            DqlSecurityModeHolder dqlSecurityModeHolder = parameter.getDqlSecurityModeHolder();
            if ( dqlSecurityModeHolder != null && !dqlSecurityModeHolder.isAllowNoAcl() ) {
                parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.noaclError")));
            }
        }
        // The artifact alias may be null, but the artifact name may not, and both must match the
        // identifier pattern when present.
        validateQuotedOrDirectId(parameter, artifactRef.getAlias(), true);
        validateQuotedOrDirectId(parameter, artifactRef.getName(), false);
        // Runs before the generic field check, unlike most handlers; this only changes the order
        // in which items appear in the status.
        validateArtifactRefModifiers(parameter, artifactRef.getModifiers());
        doValidation(artifactRef, parameter);
        super.handleArtifactRef(artifactRef, parameter);
    }

    @Override
    protected void handleSubselectCouple(SubselectCouple subselectCouple, DqlValidatorContext parameter) {
        doValidation(subselectCouple, parameter);
        super.handleSubselectCouple(subselectCouple, parameter);
    }

    @Override
    protected void handleOrderByItem(OrderByItem item, DqlValidatorContext parameter) {
        doValidation(item, parameter);
        super.handleOrderByItem(item, parameter);
    }

    @Override
    protected void handleWrappedExpression(WrappedExpression wrappedExpression, DqlValidatorContext parameter) {
        doValidation(wrappedExpression, parameter);
        super.handleWrappedExpression(wrappedExpression, parameter);
    }

    @Override
    protected void handleVariableExpression(VariableExpression variableExpression, DqlValidatorContext parameter) {
        doValidation(variableExpression, parameter);
        // validateVariable rejects a null name, so this guard only skips the syntax check when the
        // node itself is absent.
        if (variableExpression != null){
            validateVariable(variableExpression.getName(), parameter);
        }
        super.handleVariableExpression(variableExpression, parameter);
    }

    @Override
    protected void handleStringExpression(StringExpression stringExpression, DqlValidatorContext parameter) {
        doValidation(stringExpression, parameter);
        //the string can be an empty string and therefore we cannot validate strings
        //here to represent a valid string literal
        if (stringExpression.getValue() == null){
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.nullOrEmpty").arg("StringExpression.value")));
        }
        super.handleStringExpression(stringExpression, parameter);
    }

    @Override
    protected void handleNumberExpression(NumberExpression numberExpression, DqlValidatorContext parameter) {
        doValidation(numberExpression, parameter);
        // Accepting or rejecting the text, null included, is left entirely to
        // NumberExpression.validateNumber; a rejected value is reported together with its text.
        validateNumber(parameter, numberExpression.getValue());
        super.handleNumberExpression(numberExpression, parameter);
    }

    @Override
    protected void handleNullExpression(NullExpression nullExpression, DqlValidatorContext parameter) {
        doValidation(nullExpression, parameter);
        super.handleNullExpression(nullExpression, parameter);
    }

    @Override
    protected void handleFunctionExpression(FunctionExpression functionExpression, DqlValidatorContext parameter) {
        doValidation(functionExpression, parameter);
        // Lower-casing makes the lookup independent of case, so COUNT and count look up the same
        // registry key. The error message reports the lower-cased form.
        String dqlFunctionNameLc = functionExpression.getName().toLowerCase();
        DqlFunction function = functionRegistry.getDqlFunction(dqlFunctionNameLc);
        // An unknown function is recorded but does not stop the walk, so errors in its arguments
        // are still reported.
        if (function == null){
            // the function registry does not know this function
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.unknownFunction").arg(dqlFunctionNameLc)));
        }
        super.handleFunctionExpression(functionExpression, parameter);
    }

    @Override
    protected void handleCaseExpression(CaseExpression caseExpression, DqlValidatorContext parameter) {
        doValidation(caseExpression, parameter);
        super.handleCaseExpression(caseExpression, parameter);
    }

    @Override
    protected void handleBinaryExpression(BinaryExpression binaryExpression, DqlValidatorContext parameter) {
        doValidation(binaryExpression, parameter);
        super.handleBinaryExpression(binaryExpression, parameter);
    }

    @Override
    protected void handlePropertyRef(PropertyRef ref, DqlValidatorContext parameter) {
        doValidation(ref, parameter);
        if (ref != null){
            // Each part of the property path must be a non-null quoted or bare identifier. For
            // example, a path split into "a" and "\"B c\"" passes, while a part "1x" fails.
            for (String part : ref.getPropertyParts()){
                validateQuotedOrDirectId(parameter, part, false);
            }
        }
        super.handlePropertyRef(ref, parameter);
    }

    @Override
    protected void handleWrappedCondition(WrappedCondition wrappedCondition, DqlValidatorContext parameter) {
        doValidation(wrappedCondition, parameter);
        super.handleWrappedCondition(wrappedCondition, parameter);
    }

    @Override
    protected void handleNullCondition(NullCondition nullCondition, DqlValidatorContext parameter) {
        doValidation(nullCondition, parameter);
        super.handleNullCondition(nullCondition, parameter);
    }

    @Override
    protected void handleNotCondition(NotCondition notCondition, DqlValidatorContext parameter) {
        doValidation(notCondition, parameter);
        super.handleNotCondition(notCondition, parameter);
    }

    @Override
    protected void handleLogicalCondition(LogicalCondition logicalCondition, DqlValidatorContext parameter) {
        doValidation(logicalCondition, parameter);
        List<Condition> conditions = logicalCondition.getConditions();
        // AND and OR have to have at least one operand
        if (conditions == null || conditions.size() < 1) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.1logicalCondition")));
        }
        super.handleLogicalCondition(logicalCondition, parameter);
    }


    @Override
    protected void handleLikeCondition(LikeCondition likeCondition, DqlValidatorContext parameter) {
        doValidation(likeCondition, parameter);
        // The escape clause is optional; when it is present, it must pass
        // StringExpression.validateLiteral.
        validateString(parameter, likeCondition.getEscape(), true);
        super.handleLikeCondition(likeCondition, parameter);
    }

    @Override
    protected void handleInCondition(InCondition inCondition, DqlValidatorContext parameter) {
        doValidation(inCondition, parameter);
        super.handleInCondition(inCondition, parameter);
    }

    @Override
    protected void handleMacro(Macro macro, DqlValidatorContext parameter) {
        doValidation(macro, parameter);
        // Macro names must carry a leading '#'; for example, "#today" passes, while "today" and
        // null fail.
        if (macro != null) validateMacroName(macro.getName(), parameter);
        super.handleMacro(macro, parameter);
    }

    @Override
    protected void handleExistsCondition(ExistsCondition existsCondition, DqlValidatorContext parameter) {
        doValidation(existsCondition, parameter);
        super.handleExistsCondition(existsCondition, parameter);
    }

    @Override
    protected void handleComparisonCondition(ComparisonCondition comparisonCondition, DqlValidatorContext parameter) {
        doValidation(comparisonCondition, parameter);
        super.handleComparisonCondition(comparisonCondition, parameter);
    }

    @Override
    protected void handleBindCondition(BindCondition bindCondition, DqlValidatorContext parameter) {
        doValidation(bindCondition, parameter);
        super.handleBindCondition(bindCondition, parameter);
    }

    @Override
    protected void handleWrappedSelectPart(WrappedSelectPart wrappedSelectPart, DqlValidatorContext parameter) {
        doValidation(wrappedSelectPart, parameter);
        super.handleWrappedSelectPart(wrappedSelectPart, parameter);
    }

    @Override
    protected void handleSqlFragment(SqlFragment sqlFragment, DqlValidatorContext parameter) {
        // validate whether native SQL is permitted by the security mode
        DqlSecurityModeHolder dqlSecurityModeHolder = parameter.getDqlSecurityModeHolder();
        // The error is added only when a holder exists and disallows native SQL.
        if ( dqlSecurityModeHolder != null && !dqlSecurityModeHolder.isAllowNative() ) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.nativeError")));
        }
        // This warning is added for every SQL fragment, even when native SQL is allowed, so a
        // statement containing native SQL always returns at least one item.
        parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.WARNING, new DqlImplL10n("dqlValidator.native")));
        doValidation(sqlFragment, parameter);
        super.handleSqlFragment(sqlFragment, parameter);
    }

    @Override
    protected void handleUnaryExpression(UnaryExpression unaryExpression, DqlValidatorContext parameter) {
        doValidation(unaryExpression, parameter);
        super.handleUnaryExpression(unaryExpression, parameter);
    }

    //
    // Generic validation of Object structure
    //
    @SuppressWarnings("unchecked")
    protected void doValidation(Object structure, DqlValidatorContext context) {
        // A null node is skipped silently; missing children are caught instead by the parent's own
        // field checks.
        if (structure != null) {
            // This method call is used for simplification of cyclic structure control
            context.registerStructure(structure);
            // Only fields declared on the node's runtime class are inspected; fields inherited
            // from superclasses are not checked here.
            Field[] fields = structure.getClass().getDeclaredFields();
            for (Field field : fields) { // loop over all fields of the given structure
                OptionalField optional = field.getAnnotation(OptionalField.class);
                if (optional != null) { // annotation can have one of two attributes
                    // required and alternative

                    //required
                    String[] requiredStructures = optional.required(); // find out what field names are required if the field is not NULL
                    // The "required" rule means that when this field holds a value, every named
                    // field must also be non-empty. For example, with required {"b"} on field a, a
                    // = "x" and b = null gives one error naming b.
                    if (requiredStructures.length != 0) {
                        boolean nullOrEmpty = isNullOrEmpty(structure, field, context);
                        if (!nullOrEmpty) { // the field is not NULL
                            // iterate over the required fields
                            for (String required : requiredStructures) {
                                Field requiredField = getField(structure, required, context);
                                if (isNullOrEmpty(structure, requiredField, context)) {
                                    context.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.required").arg(structure.getClass().getName() + "." + requiredField.getName()).arg(structure.getClass() + "." + requiredField)));
                                }
                            }
                        }
                    }

                    //alternative
                    String[] mutuallyRequiredStructures = optional.alternative(); // find out what field names can stand in for the field if it is NULL
                    // The "alternative" rule means that when this field is empty, at least one
                    // named field must be non-empty. For example, with alternatives {"b","c"} on
                    // field a, an empty a with c set passes, but an empty a with empty b and c
                    // gives one error naming a.
                    if (mutuallyRequiredStructures.length != 0) {
                        boolean nullOrEmpty = isNullOrEmpty(structure, field, context);
                        if (nullOrEmpty) { // the field is NULL or empty
                            boolean found = false;
                            // iterate over the mutual fields
                            for (String mutuallyRequired : mutuallyRequiredStructures) {
                                Field mutuallyRequiredField = getField(structure, mutuallyRequired, context);
                                if (!isNullOrEmpty(structure, mutuallyRequiredField, context)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                context.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.nullOrEmpty").arg(structure.getClass().getName() + "." + field.getName())));
                            }
                        }
                    }
                } else { // non-optional - cannot be NULL
                    // A field without the annotation is mandatory: null, an empty String, an empty
                    // Set or an empty List is reported. Any other type, such as a map or an array,
                    // counts as present whenever it is non-null.
                    if (isNullOrEmpty(structure, field, context)) {
                        context.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.nullOrEmpty").arg(structure.getClass().getName() + "." + field.getName())));
                    }
                }
            }
        }
    }

    /**
     * Returns null when the class declares no such field, after recording an unknown-field error
     * that names the class and the field.
     */
    private Field getField(Object structure, String fieldName, DqlValidatorContext context) {
        Field field = null;
        try {
            field = structure.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            //ignore
        }
        if (field == null) {
            context.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.unknownField").arg(structure.getClass().getName() + "." + fieldName)));
        }
        return field;
    }

    /**
     * A field is empty when it is null, or when it is a String, Set or List with no elements. If
     * reading the field fails, an error is recorded and the field is treated as null, so it also
     * counts as empty.
     */
    private boolean isNullOrEmpty(Object structure, Field field, DqlValidatorContext context) {
        // get the value of the field through the reflection
        Object value = null;
        try {
            boolean accessible = field.isAccessible();
            // Private fields are opened only for this read, and the flag is put back so the Field
            // object is left as it was found.
            if (!accessible) field.setAccessible(true);
            value = field.get(structure);
            if (!accessible) field.setAccessible(false);
        } catch (IllegalAccessException e) {
            context.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.internalError").arg(e.getLocalizedMessage())));
        }
        if (value == null) {
            return true;
        }
        Class type = value.getClass();
        // The check uses the exact String class; Set and List values are recognized through
        // assignability, so any implementation of either interface is covered.
        if (type == String.class) {
            if (((String) value).length() == 0) {
                return true;
            }
        } else if (implementsInterface(type, Set.class)) {
            if (((Set) value).size() == 0) {
                return true;
            }
        } else if (implementsInterface(type, List.class)) {
            if (((List) value).size() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the class implements the interface, directly or through a superclass or
     * superinterface.
     */
    private boolean implementsInterface(Class type, Class interfaceType) {
        return interfaceType.isAssignableFrom(type);
    }

    //
    // Specific validations
    //
    /*
    DqlIdentifier = "\"" ( [^"] )* "\""
    | [a-zA-Z_][a-zA-Z0-9_]*
    */
    protected void validateQuotedOrDirectId(DqlValidatorContext parameter, String s, boolean nullIsOk) {
        // A null value is reported only when nullIsOk is false; either way, the method returns
        // before the matcher, so the pattern never sees null.
        if (s == null && !nullIsOk) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.invalidQuotedOrDirectIdNull")));
        }
        if (s == null) return;

        if (!quotedOrDirectIdPattern.matcher(s).matches()) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.invalidQuotedOrDirectId").arg(s)));
        }
    }

    protected void validateString(DqlValidatorContext parameter, String s, boolean nullIsOk) {
        if (s == null && !nullIsOk) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.invalidStringNull")));
        }
        if (s == null) return;

        // The literal check is delegated to StringExpression.validateLiteral; a rejected value is
        // reported together with its text.
        if (!StringExpression.validateLiteral(s)) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.invalidString").arg(s)));
        }
    }

    protected void validateNumber(DqlValidatorContext parameter, String s) {
        if (!NumberExpression.validateNumber(s)) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.invalidNumber").arg(s)));
        }
    }

    protected void validateVariable(String name, DqlValidatorContext parameter) {
        // Two forms are accepted: "?" as a positional marker, or ":" followed by an identifier,
        // such as ":name1". The values ":", ":1a", "name" and null are all rejected.
        if (name == null || !(name.equals("?") || (name.startsWith(":") && isIdentifier(name.substring(1))))) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.variable").arg(name)));
        }
    }

    private boolean isIdentifier(String identifier) {
        if (identifier == null) return false;
        // Uses the same character rules as the bare branch of the identifier pattern, but allows
        // no quoted form.
        return identifier.matches("[a-z_A-Z][a-z_A-Z0-9]*");
    }

    protected void validateMacroName(String name, DqlValidatorContext parameter) {
        if (name == null || !name.startsWith("#")) {
            parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.invalidMacroName").arg(name)));
        }
    }

    /**
     * Each conflicting pair is reported separately. For example, {no_acl, my, writable} produces
     * three errors: no_acl/my, no_acl/writable and my/writable.
     */
    private void validateArtifactRefModifiers(DqlValidatorContext parameter, EnumSet<ArtifactRef.Modifier> modifiers) {
        if (modifiers != null) {
            boolean all_rev = modifiers.contains(ArtifactRef.Modifier.all_rev);
            boolean last_approved_revision = modifiers.contains(ArtifactRef.Modifier.last_approved_revision);
            boolean my = modifiers.contains(ArtifactRef.Modifier.my);
            boolean no_acl = modifiers.contains(ArtifactRef.Modifier.no_acl);
            boolean writable = modifiers.contains(ArtifactRef.Modifier.writable);

            /*
                all_rev and last_approved_revision are mutually exclusive - both cannot be used in the same artifact reference.
                no_acl and my are mutually exclusive - both cannot be used in the same artifact reference.
                no_acl and writable are mutually exclusive - both cannot be used in the same artifact reference.
                my and writable are mutually exclusive - both cannot be used in the same artifact reference.
            */
            if (all_rev && last_approved_revision) {
                parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers").arg(ArtifactRef.Modifier.all_rev).arg(ArtifactRef.Modifier.last_approved_revision)));
            }

            if (no_acl && my) {
                parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers").arg(ArtifactRef.Modifier.no_acl).arg(ArtifactRef.Modifier.my)));
            }

            if (no_acl && writable) {
                parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers").arg(ArtifactRef.Modifier.no_acl).arg(ArtifactRef.Modifier.writable)));
            }

            if (my && writable) {
                parameter.addValidationResultItem(new DqlStatusItem(DqlStatusItem.Severity.ERROR, new DqlImplL10n("dqlValidator.mutuallyExclusiveModifiers").arg(ArtifactRef.Modifier.my).arg(ArtifactRef.Modifier.writable)));
            }
        }
    }
}
