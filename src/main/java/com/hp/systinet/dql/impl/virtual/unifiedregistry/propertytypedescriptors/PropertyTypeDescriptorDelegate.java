/*
 * Wraps another PropertyTypeDescriptor and forwards each call it implements to it unchanged. A
 * concrete subclass overrides only the answers it needs to alter, while the name, kind, value
 * classes and new values still come from the wrapped descriptor.
 */
package com.hp.systinet.dql.impl.virtual.unifiedregistry.propertytypedescriptors;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.List;

public abstract class PropertyTypeDescriptorDelegate implements PropertyTypeDescriptor {
	/**
	 * Descriptor that receives the forwarded calls. It is set by the constructor and subclasses
	 * can reach it directly.
	 */
	protected PropertyTypeDescriptor target;

	public PropertyTypeDescriptorDelegate(PropertyTypeDescriptor target) {
		this.target = target;
	}

	public String getName() {
		return target.getName();
	}

	public PropertyKind getPropertyKind() {
		return target.getPropertyKind();
	}

	public Class<?> getSimplePropertyClass() {
		return target.getSimplePropertyClass();
	}

	public SinglePropertyValue newValue() {
		return target.newValue();
	}

	public Class<?> getPropertyTypeClass() {
		return target.getPropertyTypeClass();
	}

	public SubPropertyDescriptor getSubPropertyDescriptor(String... fieldPath) {
		return target.getSubPropertyDescriptor(fieldPath);
	}

	public List<Pair<String, SubPropertyDescriptor>> getSubPropertyDescriptors() {
		return target.getSubPropertyDescriptors();
	}
}
