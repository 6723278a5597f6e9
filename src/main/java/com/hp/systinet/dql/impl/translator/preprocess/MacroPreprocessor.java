/*
 * Replaces domain macros inside IN conditions of a DQL statement with explicit lists of domain ID
 * strings. process walks the whole statement through the inherited DqlHandler traversal, and the
 * overridden IN-condition hook swaps each macro for expressions built from DomainService lookups,
 * so the service must be set before process is called. #subdomains expands to the domains from
 * getChildDomainsDeep plus the given domain, and #superdomains to the domains from
 * getParentDomains plus the given domain. The statement is changed in place and the same object is
 * returned.
 */
package com.hp.systinet.dql.impl.translator.preprocess;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.model.InCondition;
import com.hp.systinet.dql.model.Macro;
import com.hp.systinet.dql.model.StringExpression;
import com.hp.systinet.dql.util.DqlHandler;
import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;

import java.util.ArrayList;
import java.util.List;

public class MacroPreprocessor extends DqlHandler<Object> implements DqlPreprocessor {

    public static final String MACRO_SUBDOMAINS = "#subdomains";
    public static final String MACRO_SUPERDOMAINS = "#superdomains";

    private DomainService domainService;

    public void setDomainService(DomainService domainService) {
        this.domainService = domainService;
    }

    public DqlStatement process(DqlStatement dql) {
        handleDql(dql, null);

        return dql;
    }

    /**
     * Clears the macro before setting the expression list, so later steps see an ordinary IN list;
     * a macro name other than the two constants throws DqlTranslateException. The super call runs
     * last so traversal still continues into the rewritten condition.
     */
    protected void handleInCondition(InCondition inCondition, Object parameter) {
        if (inCondition != null) {
            Macro macro = inCondition.getMacro();

            if (macro != null) {
                List<Expression> expressionList = replaceDomainMacro(macro);

                if (expressionList == null) {
                    throw new DqlTranslateException(new DqlImplL10n("macro.unknownMacro").arg(macro.getName()));
                } else {
                    inCondition.setMacro(null);
                    inCondition.setExpressionList(expressionList);
                }
            }
        }

        super.handleInCondition(inCondition, parameter);
    }

    /**
     * Names match case-insensitively, so #SubDomains is accepted too; any other name returns null,
     * which the caller reports as an unknown macro. Both branches validate the single string
     * parameter before querying the service.
     */
    private List<Expression> replaceDomainMacro(Macro macro) {
        List<Expression> result = null;
        String name = macro.getName();

        if (MACRO_SUBDOMAINS.equalsIgnoreCase(name)) {
            String domainId = getDomainIdFromParams(macro);

            //get recursivelly children and add also original
            List<Domain> domainList = domainService.getChildDomainsDeep(domainId);
            result = getDomainIds(domainList, domainId);
        } else if (MACRO_SUPERDOMAINS.equalsIgnoreCase(name)) {
            String domainId = getDomainIdFromParams(macro);

            //get recursivelly parents and add also original
            List<Domain> domainList = domainService.getParentDomains(domainId);
            result = getDomainIds(domainList, domainId);
        }

        return result;
    }

    /**
     * @return first parameter of macro ("@0003" for  @#subdomains("@0003"))
     * @throws DqlTranslateException when parameters are not given in right way (only one parameter expected)
     */
    private String getDomainIdFromParams(Macro macro) {
        List<Expression> parameters = macro.getParameters();

        if (parameters == null || parameters.size() != 1) {
            throw new DqlTranslateException(new DqlImplL10n("preproc.macroParameter").arg(macro.getName()));
        }

        Expression expression = parameters.get(0);

        if (!(expression instanceof StringExpression)) {
            throw new DqlTranslateException(new DqlImplL10n("preproc.macroParameter").arg(macro.getName()));
        }

        return ((StringExpression) expression).getValue();
    }

    /**
     * Puts domains IDs to list of String Expressions and adds also enclosing domain ID.
     */
    private List<Expression> getDomainIds(List<Domain> domainList, String originDomainId) {
        // The origin ID is appended after the looked-up domains, so a lookup returning domains A
        // and B yields A, B, origin; a null lookup yields just the origin.
        List<Expression> result = new ArrayList<Expression>();

        if (domainList != null) {
            for (Domain domain : domainList) {
                String domainId = domain.getDomainId();
                result.add(new StringExpression(domainId, false));
            }
        }

        result.add(new StringExpression(originDomainId, false));

        return result;
    }
}
