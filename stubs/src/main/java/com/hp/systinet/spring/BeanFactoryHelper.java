// Stand-in for the host's Spring support: static bean lookup in the running context.
package com.hp.systinet.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Declared as a bean in the host context, which hands it the bean factory; getBean then looks beans up
 * in that factory.
 */
public class BeanFactoryHelper implements BeanFactoryAware {

    /**
     * Factory of the running context.
     */
    private static BeanFactory beanFactory;

    @Override
    public void setBeanFactory(BeanFactory factory) throws BeansException {
        beanFactory = factory;
    }

    public static Object getBean(String name) {
        return beanFactory.getBean(name);
    }
}
