/*
 * Resolves the property references written in DQL select contexts against the artifact and
 * property-type registries, and records which columns each context exposes to the contexts around
 * it. `process` runs seven phases over every context in list order: register artifacts, recognize
 * properties, expose output columns, resolve leftover order-by names, bind relationship properties
 * to target artifacts, validate unbound relations, and mark nested artifacts. Recognition and
 * exposure recurse into peers and children before a context's own turn, and two identity sets stop
 * a context from being handled twice. Results are written into the shared context maps
 * (`propertyToMetadata`, `exposedColumns`, artifact property lists), which later phases read back.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlTranslateException;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.model.Expression;
import com.hp.systinet.dql.model.FixedProperty;
import com.hp.systinet.dql.model.Join;
import com.hp.systinet.dql.model.PropertyRef;
import com.hp.systinet.dql.model.SelectItem;
import com.hp.systinet.dql.model.SelectPart;
import com.hp.systinet.dql.model.SelectStatement;
import com.hp.systinet.dql.model.SqlFragment;
import com.hp.systinet.dql.model.Subselect;
import com.hp.systinet.dql.model.WrappedExpression;
import com.hp.systinet.dql.sql.model.ColumnAlias;
import com.hp.systinet.dql.sql.model.TableAlias;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyTypeRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.Cardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.desc.SubPropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-query results of its own apart from the two guard sets; everything it resolves is
 * stored on the `SelectContext`, `ArtifactMetadata` and `PropertyMetadata` objects it is given.
 */
public class PropertyRecognizer
{

   /**
    * Every context of the query; each phase in `process` walks this list front to back.
    */
   private List<SelectContext> selectContextList;
   private ArtifactRegistry artifactRegistry;
   private AliasManager aliasManager;
   private PropertyTypeRegistry propertyTypeRegistry;
   /**
    * Contexts whose properties have already been recognized, so a context reached first through a
    * peer or child recursion is not recognized again when its own turn in the list comes.
    */
   private Set<SelectContext> propertiesRecognized = new HashSet<SelectContext>();
   /**
    * Contexts whose output columns have already been exposed; same guard role as
    * `propertiesRecognized`, preventing duplicate entries in `exposedColumns`.
    */
   private Set<SelectContext> propertiesExposed = new HashSet<SelectContext>();

   public PropertyRecognizer(List<SelectContext> selectContextList, ArtifactRegistry artifactRegistry,
                             AliasManager aliasManager, PropertyTypeRegistry propertyTypeRegistry)
   {
      this.selectContextList = selectContextList;
      this.artifactRegistry = artifactRegistry;
      this.aliasManager = aliasManager;
      this.propertyTypeRegistry = propertyTypeRegistry;
   }

   /**
    * The phases must run in this order because each one reads what earlier ones stored. Artifacts
    * of every context are registered before any property lookup, since a lookup can climb into
    * parent contexts.
    */
   public void process()
   {
      for (SelectContext selectContext : selectContextList)
      {
         recognizeArtifacts(selectContext);
      }

      // Recognition also exposes peers as it goes, because peer lookups match against a peer's
      // exposed columns.
      for (SelectContext selectContext : selectContextList)
      {
         recognizeProperties(selectContext);
      }

      // Exposure needs recognized metadata, because a select item that is a property reference
      // reuses the metadata stored for that reference.
      for (SelectContext selectContext : selectContextList)
      {
         exposeProperties(selectContext);
      }

      // Runs only after every context is exposed, since an order-by name may refer to an output
      // column alias of its own select list.
      for (SelectContext selectContext : selectContextList)
      {
         recognizePropertiesInOrderBy(selectContext);
      }

      // Needs the per-artifact property lists that `recognizePropertyLocally` filled, because
      // relation metadata is created from them.
      for (SelectContext selectContext : selectContextList)
      {
         recognizeBoundRelationProperties(selectContext);
      }

      // Checks `getBoundProperty`, which only the binding phase above sets, so it cannot move
      // earlier.
      for (SelectContext selectContext : selectContextList)
      {
         checkRelationProperties(selectContext);
      }

      // Independent of properties; it only reads the join structure of each context's artifact
      // list.
      for (SelectContext selectContext : selectContextList)
      {
         resolveArtifactNestingRequirements(selectContext);
      }


   }

   /**
    * Looks up each artifact type name through `NameResolver` and the artifact registry, and throws
    * on an unknown name. Every metadata, with or without an artifact reference, is then indexed by
    * its id; an id seen twice in the same context throws. The map is per context, so different
    * contexts may reuse an id.
    */
   public void recognizeArtifacts(SelectContext selectContext)
   {
      for (ArtifactMetadata artifactMetadata : selectContext.getArtifactMetadatas())
      {
         // ArtifactDescriptor
         ArtifactRef artifactRef = artifactMetadata.getArtifactRef();
         // Entries without an artifact reference keep a null descriptor; `findProperty` later
         // treats them as having no properties.
         if (artifactRef != null)
         {
            String artifactName = artifactRef.getName();
            String artifactSdmName = NameResolver.artifactName(artifactName);
            ArtifactDescriptor artifactDesc = artifactRegistry.getArtifactDescriptor(artifactSdmName);
            if (artifactDesc == null)
            {
               throw new DqlTranslateException(new DqlImplL10n("unknownArtifactName").arg(artifactName));
            }
            artifactMetadata.setArtifactDescriptor(artifactDesc);
         }

         String artifactId = artifactMetadata.getArtifactId();
         if (selectContext.artifactIdToMetadata.containsKey(artifactId))
         {
            throw new DqlTranslateException(new DqlImplL10n("duplicatedArtifactId").arg(artifactId));
         }
         selectContext.artifactIdToMetadata.put(artifactId, artifactMetadata);
      }
   }

   /**
    * Peers are recognized and exposed first, because `recognizePropertyInPeer` matches against
    * their exposed columns. The reverse-select peer is only recognized. The context enters the
    * guard set before its own local work, so a recursive call that reaches it again returns at
    * once instead of looping.
    */
   public void recognizeProperties(SelectContext selectContext)
   {
      // process peers
      if (!propertiesRecognized.contains(selectContext))
      {
         List<NamedPeerContext> fromPeerContexts = selectContext.getFromPeerContexts();
         for (NamedPeerContext namedPeerContext : fromPeerContexts)
         {
            SelectContext peerMetadata = namedPeerContext.getPeerContext();
            recognizeProperties(peerMetadata);
            exposeProperties(peerMetadata);
         }
         // reverse select peer context
         SelectContext peerMetadata = selectContext.getReverseSelectPeerContext();
         if (peerMetadata != null)
         {
            recognizeProperties(peerMetadata);
         }

         // register current context
         propertiesRecognized.add(selectContext);

         // Fixed properties must come before ordinary ones: a later reference that starts with a
         // fixed-property alias reads the `PropertyMetadata` that this step attaches to the alias.
         recognizeLocalFixedProperties(selectContext);

         recognizeLocalProperties(selectContext);
      }
   }

   /**
    * For each fixed property, resolves its reference as a FROM-clause reference with
    * `inFixedProperty` set, so missing subproperties are tolerated and a single-valued result
    * throws. It then attaches the resulting metadata to the alias's `FixedPropertyMetadata`. A
    * reference that is neither found nor a relationship throws `unknownProperty`.
    */
   private void recognizeLocalFixedProperties(SelectContext selectContext)
   {
      for (FixedProperty fixedProperty : selectContext.fixedProperties)
      {
         PropertyRef propertyRef = fixedProperty.getPropertyRef();
         // create placeholder
         boolean found = recognizeProperty(selectContext, new PropertyLocalMetadata(propertyRef, DqlClause.FROM,
            false), true, selectContext);

         PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
         PropertyDescriptor propertyDescriptor = null;
         if (propertyMetadata != null)
         {
            propertyDescriptor = propertyMetadata.getPropertyDescriptor();
         }

         // second branch of condition can be tested in two cases:
         // 1st: property "prop" is real view property
         // 2nd: property "prop" refers to existing property defined in parent for "local"."parent"."prop"
         if ((propertyDescriptor != null && propertyDescriptor.isRelationship()) || found)
         {
            // Assumes every fixed property has an entry under its alias in
            // `aliasToFixedPropertyMetadata`.
            FixedPropertyMetadata fixedPropertyMetadata = selectContext.aliasToFixedPropertyMetadata
               .get(fixedProperty.getAlias());
            fixedPropertyMetadata.setPropertyMetadata(propertyMetadata);
         }
         else
         {
            // error localProperty is not found and is not relation.
            throw new DqlTranslateException(new DqlImplL10n("unknownProperty").arg(fixedProperty.getPropertyRef()));
         }
      }
   }

   /**
    * Resolves each plain reference through local artifacts, peers and parents. A failure is an
    * error unless the reference is in ORDER BY, where it may name an output column alias; those
    * are retried in `recognizePropertiesInOrderBy`. Relationship properties that were not found
    * are also accepted.
    */
   private void recognizeLocalProperties(SelectContext selectContext)
   {
      for (PropertyRef propertyRef : selectContext.properties)
      {
         // Assumes every reference in `properties` has local metadata recording the clause it
         // appeared in.
         PropertyLocalMetadata localMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
         boolean found = recognizeProperty(selectContext, localMetadata, false, selectContext);

         // look if localProperty is not simple column
         PropertyMetadata propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
         PropertyDescriptor propertyDescriptor = null;
         if (propertyMetadata != null)
         {
            propertyDescriptor = propertyMetadata.getPropertyDescriptor();
         }

         // second branch of condition can be tested in two cases:
         // 1st: property "prop" is real view property
         // 2nd: property "prop" refers to existing property defined in parent for "local"."parent"."prop"
         if ((propertyDescriptor == null || !propertyDescriptor.isRelationship()) && !found && localMetadata.
            getDqlClause() != DqlClause.ORDER_BY)
         { // error localProperty is not found and is not relation (column alias can be used only in order by clause)
            throw new DqlTranslateException(new DqlImplL10n("unknownProperty").arg(propertyRef));
         }
      }
   }

   /**
    * Search order: artifacts and fixed aliases of `currentMetadata`, then its peers (stopping at
    * the first peer that matches), then the parent context recursively. `originalMetadata` stays
    * the context where the reference was written, so every level stores its result there as well
    * as wherever it was found.
    */
   private boolean recognizeProperty(SelectContext currentMetadata, PropertyLocalMetadata localMetadata,
                                     boolean inFixedProperty, SelectContext originalMetadata)
   {
      boolean found = recognizePropertyLocally(currentMetadata, localMetadata, inFixedProperty, originalMetadata);
      if (!found)
      {
         // find property in peer records
         for (Iterator<NamedPeerContext> iterator = currentMetadata.getFromPeerContexts().iterator(); !found &&
                                                                                                      iterator
                                                                                                         .hasNext();)
         {
            NamedPeerContext namedPeerContext = iterator.next();
            found = recognizePropertyInPeer(currentMetadata, namedPeerContext, localMetadata);
         }
         if (found)
         { // a peer of a parent context: the referencing subselect needs the metadata too
            // `recognizePropertyInPeer` stored the metadata only in the context owning the peer.
            // When that is a parent, the referencing subselect needs its own entry too.
            originalMetadata.propertyToMetadata.put(localMetadata.getPropertyRef(), localMetadata.getPropertyMetadata());
         }
      }

      if (!found && currentMetadata.parent != null)
      { // find in parent select
         found = recognizeProperty(currentMetadata.parent, localMetadata, inFixedProperty, originalMetadata);
      }
      return found;
   }

   /**
    * Treats the first identifier in one of three ways. It may be an artifact id of this context
    * (`a.name` uses property `name` of `a`). It may be a fixed-property alias (`f.x` uses the
    * aliased property with subproperty `x`). Otherwise it is a bare property name searched in
    * every artifact (`name`). It builds `PropertyMetadata`, validates subproperties, cardinality
    * and clause, and stores the result in the context maps. It returns false only when no property
    * descriptor was found, leaving peers and parents to the caller.
    */
   private boolean recognizePropertyLocally(SelectContext currentMetadata, PropertyLocalMetadata localMetadata,
                                            boolean inFixedProperty, SelectContext originalMetadata)
   {
      PropertyRef propertyRef = localMetadata.getPropertyRef();
      // first identifier is aliases for artifact, last identifier is usually
      // name of property
      List<String> propertyParts = new LinkedList<String>(propertyRef.getPropertyParts());
      if (propertyParts.size() < 1)
      {
         throw new DqlTranslateException(new DqlImplL10n("unknownProperty").arg(propertyRef));
      }
      // first part is an artifact alias, a fixed property alias or a property name
      String propertyName;
      String artifactId = propertyParts.remove(0);
      PropertyDescriptor propertyDescriptor = null;
      ArtifactDescriptor artifactDesc = null;
      FixedPropertyMetadata fixedPropertyMetadata = null;
      List<String> subPropertyNames = null;
      // look for artifact in current context
      ArtifactMetadata artifactMetadata = currentMetadata.artifactIdToMetadata.get(artifactId);
      if (artifactMetadata != null)
      { // property belongs to artifact from current context
         artifactDesc = artifactMetadata.getArtifactDescriptor();
         // An artifact id alone, such as `a`, names no property.
         if (propertyParts.isEmpty())
         { // incomplete property reference
            throw new DqlTranslateException(new DqlImplL10n("dqlTranslator.incompletePropertyReference").arg(
               artifactId));
         }
         propertyName = propertyParts.remove(0);
         // try to find property in artifact
         propertyDescriptor = findProperty(artifactDesc, propertyName);
      }
      else
      { // look for fixedPropertyAlias
         // Relies on `recognizeLocalFixedProperties` having already set the alias's
         // `PropertyMetadata`.
         fixedPropertyMetadata = currentMetadata.aliasToFixedPropertyMetadata.get(artifactId);
         if (fixedPropertyMetadata != null)
         { // fixed property defines artifactName, all optional parts are now
            // ignored
            PropertyMetadata propertyMetadata = fixedPropertyMetadata.getPropertyMetadata();
            artifactMetadata = propertyMetadata.getArtifactMetadata();
            artifactDesc = artifactMetadata.getArtifactDescriptor();
            // The alias itself becomes the property name and the aliased property's artifact id
            // replaces it, so the metadata points at the real artifact.
            propertyName = artifactId;
            artifactId = propertyMetadata.getArtifactMetadata().getArtifactId();
            propertyDescriptor = propertyMetadata.getPropertyDescriptor();
            subPropertyNames = propertyMetadata.getSubPropertyNames();

            //here we need to register joinName ->
            // fixedPropertyFragmentMetadata
            Map<String, JoinFragment> propertyJoinFragments = artifactMetadata.getFixedPropertyJoinFragments();
            //multipropertyjoinFragment is saved after
            // initializeTable method called,
            // but now we need to generate linked list from non list
            // join.
            // So we should call createJoinFragment method instead
            JoinFragment mainMultipropertyJoinFragment = artifactMetadata.getMainMultipropertyJoinFragment();
            // Registers, under the alias name, a join fragment built from the artifact's main
            // multi-property fragment. A second reference through the same alias overwrites the
            // map entry with a fresh fragment.
            propertyJoinFragments.put(propertyName, JoinFragmentFactory.createJoinFragment
               (mainMultipropertyJoinFragment, artifactMetadata));
         }
         else
         { // look for property in registered artifact descriptors
            propertyName = artifactId;
            artifactId = null;
            // Every artifact is tried. A second artifact that also has the name makes the
            // reference ambiguous, so `name` must then be written as `a.name`.
            for (ArtifactMetadata candidateMetadata : currentMetadata.artifactMetadatas)
            {
               ArtifactDescriptor candidateDesc = candidateMetadata.getArtifactDescriptor();
               PropertyDescriptor propertyDescriptorTemp = findProperty(candidateDesc, propertyName);
               if (propertyDescriptorTemp != null)
               { // property found in candidateDesc
                  artifactMetadata = candidateMetadata;
                  artifactDesc = candidateDesc;
                  artifactId = candidateMetadata.getArtifactId();
                  if (propertyDescriptor != null)
                  { // ambiguous property
                     throw new DqlTranslateException(new DqlImplL10n("ambiguousProperty").arg(propertyRef.toString()));
                  }
                  propertyDescriptor = propertyDescriptorTemp;
               }
            }
         }
      }

      // Nothing is stored on failure, so the caller can still try peers and parents with the same
      // local metadata.
      if (propertyDescriptor == null)
      {
         return false;
      }

      PropertyMetadata propertyMetadata = new PropertyMetadata();
      propertyMetadata.setArtifactDescriptor(artifactDesc);
      propertyMetadata.setArtifactId(artifactId);
      propertyMetadata.setPropertyDescriptor(propertyDescriptor);
      propertyMetadata.setPropertyName(propertyName);
      propertyMetadata.setArtifactMetadata(artifactMetadata);
      propertyMetadata.setFixedPropertyMetadata(fixedPropertyMetadata);

      Cardinality propertyCardinality = propertyDescriptor.getPropertyCardinality();
      // Starts from the property's own cardinality; a multiple subproperty on the path can still
      // make it multi-valued further down.
      boolean multiValue = propertyCardinality.isMultiple();
      PropertyKind propertyKind = propertyDescriptor.getPropertyKind();
      if (propertyKind == PropertyKind.PRIMITIVE_WRAPPER)
      {
         // ok
         if (!propertyParts.isEmpty())
         { // subproperty is not applicable for PRIMITIVE_WRAPPERS.
            throw new DqlTranslateException(new DqlImplL10n("subpropertyOfPrimitiveProperty").arg(propertyName).
               arg(propertyRef.toString()));
         }
      }
      else if (propertyKind == PropertyKind.GENERAL || propertyKind == PropertyKind.CATEGORY
               || propertyKind == PropertyKind.RELATIONSHIP)
      {
         PropertyTypeDescriptor propertyTypeDescriptor = propertyDescriptor.getPropertyTypeDescriptor();

         // Combines any subproperty names inherited from a fixed property with the parts written
         // after the property name, giving the full path inside the property type.
         LinkedList<String> realSubpropertyName = TranslationHelper.getRealSubpropertyName(subPropertyNames,
            propertyParts);
         SubPropertyDescriptor subPropertyDescriptor = null;
         if (!realSubpropertyName.isEmpty())
         {
            subPropertyDescriptor = propertyTypeDescriptor.getSubPropertyDescriptor(realSubpropertyName
               .toArray(new String[realSubpropertyName.size()]));
         }
         // A structured property must name a subproperty unless it comes from a fixed property or
         // is a relationship; relationships may be used whole.
         if (subPropertyDescriptor == null && !inFixedProperty && propertyKind != PropertyKind.RELATIONSHIP)
         { // throw exception

            if (realSubpropertyName.isEmpty())
            {
               // When no subproperty was given, the error lists the type's leaf subproperty names
               // in sorted order, as the valid choices.
               List<String> subPropertyNameToReport = new ArrayList<String>();
               for (Pair<String, SubPropertyDescriptor> pair : propertyTypeDescriptor.getSubPropertyDescriptors())
               {
                  if (pair.getSecond().isLeaf())
                  {
                     subPropertyNameToReport.add(pair.getFirst());
                  }
               }
               Collections.sort(subPropertyNameToReport);
               throw new DqlTranslateException(new DqlImplL10n("incompleteSubProperty").arg(propertyRef.toString())
                  .arg(subPropertyNameToReport));
            }
            else
            {
               // The message shows the dotted path as written, such as `x.y`, together with the
               // property name.
               throw new DqlTranslateException(new DqlImplL10n("unknownSubProperty").arg(getFullPropertyName(
                  propertyParts)).arg(propertyName));
            }
         }
         propertyMetadata.setSubPropertyDescriptor(subPropertyDescriptor);
         // Stores only the parts written after the property name, not the combined path, so
         // `findSimilarProperty` and `createExternalName` compare and print the written form.
         propertyMetadata.setSubPropertyNames(propertyParts);
         // For example, a single leaf below a multiple parent subproperty makes the whole
         // reference multi-valued.
         multiValue = multiValue || isSubPropertyMultiple(subPropertyDescriptor);
      }
      // A single-valued plain property reuses an already recognized metadata with the same
      // artifact, name and subproperty path, so both spellings share one column. The early return
      // skips adding the reference to the artifact's property list and skips the clause validation
      // below.
      if (!propertyDescriptor.isRelationship() && !multiValue)
      { // we should look for a simmilar property, register it and set it to local
         // metadata
         PropertyMetadata propertyMetadataTemp = findSimilarProperty(currentMetadata, artifactId, propertyName,
            propertyParts);
         if (propertyMetadataTemp != null)
         {
            propertyMetadata = propertyMetadataTemp;
            originalMetadata.propertyToMetadata.put(propertyRef, propertyMetadata);
            localMetadata.setPropertyMetadata(propertyMetadata);
            return true;
         }
      }

      // This list drives `createRelationMetadatas` and `checkRelationProperties`; only references
      // recorded here take part in relation binding.
      artifactMetadata.getProperties().add(propertyRef);
      propertyMetadata.setMultiValue(multiValue);

      // validate
      if (!inFixedProperty)
      { // we should test if localProperty is valid for corresponding from clause [group by, having,
         // order by ...]
         DqlClause localDqlClause = localMetadata.getDqlClause();
         // Multi-valued plain properties cannot appear in on, group by, having or order by.
         // Relationships are exempt here and are checked later in checkRelationProperties.
         if (multiValue && !propertyDescriptor.isRelationship() && (localDqlClause == DqlClause.ON || localDqlClause == DqlClause.GROUP_BY
                                                                    || localDqlClause == DqlClause.HAVING || localDqlClause == DqlClause.ORDER_BY))
         { // error!
            throw new DqlTranslateException(new DqlImplL10n("multiPropertyInWrongClause").arg(propertyRef.toString())
               .arg(localDqlClause));
         }
      }
      else
      { // fixed property must be multi-valued
         // A fixed property exists to range over several values, so a single-valued target is an
         // error.
         if (!multiValue)
         {
            // single fixed property
            throw new DqlTranslateException(new DqlImplL10n("singleFixedProperty").arg(propertyRef.toString()));
         }
      }
      // When resolved in a parent, the parent also records the metadata, so later references there
      // and `findSimilarProperty` in that context see it.
      if (originalMetadata != currentMetadata)
      { // property is not local, so it's referenced from our subselect
         // create it in current context.
         currentMetadata.propertyToMetadata.put(propertyRef, propertyMetadata);
      }
      originalMetadata.propertyToMetadata.put(propertyRef, propertyMetadata);
      localMetadata.setPropertyMetadata(propertyMetadata);
      return true;
   }

   /**
    * Handles only ORDER BY references that earlier recognition left without metadata, the ones
    * `recognizeLocalProperties` tolerated. It tries the local artifacts once more, without peers
    * or parents, and then the context's own exposed columns; if both fail it throws
    * `unknownProperty`.
    */
   public void recognizePropertiesInOrderBy(SelectContext selectContext)
   {
      for (PropertyLocalMetadata localMetadata : selectContext.propertyToLocalMetadata.values())
      {
         // allready recognized unbound column can return in order by
         if (localMetadata.getDqlClause() == DqlClause.ORDER_BY && localMetadata.getPropertyMetadata() == null)
         { // recognize external column and local real properties
            boolean found = recognizePropertyLocally(selectContext, localMetadata, false, selectContext);

            PropertyRef propertyRef = localMetadata.getPropertyRef();
            if (!found)
            { // could be an exposed column
               // For example, `ORDER BY total`, where `total` is the alias of a select item.
               found = recognizePropertyInExposedColumns(selectContext, localMetadata);
               if (!found)
               { // error in order by
                  throw new DqlTranslateException(new DqlImplL10n("unknownProperty").arg(propertyRef));
               }
            }

         }
      }
   }

   /**
    * Matches a one-part reference against the normalized external names of this context's exposed
    * columns. More than one match, or a reference with several parts, is reported as
    * `ambiguousProperty`. On a match the exposed column's metadata object itself becomes the
    * reference's metadata.
    */
   private boolean recognizePropertyInExposedColumns(SelectContext selectContext, PropertyLocalMetadata localMetadata)
   {
      boolean found = false;
      PropertyRef propertyRef = localMetadata.getPropertyRef();
      if (propertyRef.getPropertyParts().size() != 1)
      {
         throw new DqlTranslateException(new DqlImplL10n("ambiguousProperty").arg(propertyRef.toString()));
      }

      for (PropertyMetadata exposedColumn : selectContext.exposedColumns)
      {
         if (TranslationHelper.matchIdentifiers(propertyRef.getPropertyParts().get(0),
            TranslationHelper.normalizeIdentifier(exposedColumn.getExternalName())))
         {
            if (found)
            { // duplicate found
               throw new DqlTranslateException(new DqlImplL10n("ambiguousProperty").arg(propertyRef.toString()));
            }
            found = true;
            localMetadata.setPropertyMetadata(exposedColumn);
            selectContext.propertyToMetadata.put(propertyRef, exposedColumn);
         }
      }
      return found;
   }

   /**
    * Children are recognized and exposed before this context, because a scalar subselect in the
    * select list copies the single column its child context exposes. The context is marked before
    * its own exposure, so re-entry does nothing.
    */
   public void exposeProperties(SelectContext selectContext)
   {
      // subselect
      if (!propertiesExposed.contains(selectContext))
      {
         // recognize and expose properties of child contexts first
         for (SelectContext child : selectContext.children)
         {
            recognizeProperties(child);
            exposeProperties(child);
         }
         // register current context
         propertiesExposed.add(selectContext);

         exposePropertiesLocally(selectContext);
      }
   }

   /**
    * Fills `exposedColumns` according to the node kind. For a `Subselect`, each select item adds
    * exactly one entry in item order, so positions line up with the select list. For a
    * `SelectStatement`, the first peer's columns are copied. For an `SqlFragment`, one entry is
    * added per declared native column.
    */
   private void exposePropertiesLocally(SelectContext selectContext)
   {
      if (selectContext.node instanceof Subselect)
      {
         Subselect subselect = (Subselect) selectContext.node;
         List<SelectItem> selectList = subselect.getSelectItems();
         for (SelectItem item : selectList)
         {
            String alias = item.getAlias();
            Expression expression = item.getExpression();
            // Try to expose PropertyRef
            PropertyMetadata propertyMetadata = null;
            if (expression instanceof PropertyRef)
            {
               PropertyRef propertyRef = (PropertyRef) expression;
               // Relies on recognition having stored metadata for this reference. The stored
               // object is updated in place, so the external name is seen by every holder of that
               // metadata.
               propertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
               if (alias == null || alias.length() == 0)
               {
                  // Without an alias the name is built from the property path, such as
                  // `address.city`, and no external SQL name is set.
                  propertyMetadata.setExternalName(createExternalName(propertyMetadata));
               }
               else
               {
                  // The normalized alias is used for DQL name matching, while the alias as written
                  // is kept for SQL output.
                  propertyMetadata.setExternalName(TranslationHelper.normalizeIdentifier(alias));
                  propertyMetadata.setExternalSqlName(alias);
               }

            }
            else if (expression instanceof WrappedExpression)
            { // try to expose single column subselect for select part
               WrappedExpression we = (WrappedExpression) expression;
               SelectStatement statement = we.getSelect();
               if (statement != null)
               {
                  SelectPart part = statement.getSelectPart();
                  SelectContext child = null;
                  // Finds the child context built for this scalar subselect by node identity; the
                  // loop does not stop early, so the last match is used.
                  for (SelectContext testChild : selectContext.children)
                  {
                     if (testChild.getNode() == part)
                     {
                        child = testChild;
                     }
                  }
                  if (child == null)
                  {
                     throw new DqlTranslateException(new DqlImplL10n("unexpectedSubselect"));
                  }
                  List<PropertyMetadata> subselectPropertyMetadatas = child.getExposedColumns();
                  // A scalar subselect in the select list may expose only one column; for example,
                  // two columns throws with the count 2.
                  if (subselectPropertyMetadatas.size() != 1)
                  {
                     throw new DqlTranslateException(new DqlImplL10n(
                        "subselectInSelectPartMustContainSingleColumn").arg(
                        subselectPropertyMetadatas.size()));
                  }
                  try
                  {
                     // Cloned so that renaming it here leaves the child context's own exposed
                     // column unchanged.
                     propertyMetadata = (PropertyMetadata) subselectPropertyMetadatas.get(0).clone();
                  }
                  catch (CloneNotSupportedException e)
                  {
                     throw new DqlTranslateException(e);
                  }
                  if (alias == null || alias.length() == 0)
                  {
                     // A name already derived inside the subselect is kept. Otherwise one is built
                     // from the property path, if the cloned metadata has one.
                     if (propertyMetadata.getExternalName() == null)
                     { // only if it is possible to generate external name from
                        // subselect
                        propertyMetadata.setExternalName(createExternalName(propertyMetadata));
                     }
                  }
                  else
                  {
                     propertyMetadata.setExternalName(alias);
                     propertyMetadata.setExternalSqlName(alias);
                  }
               }
            }
            // Expressions that are neither property references nor scalar subselects still take a
            // column slot, named only if aliased, so later positions stay aligned.
            if (propertyMetadata == null)
            { // add column without exposed field
               propertyMetadata = new PropertyMetadata();
               if (alias != null && alias.length() != 0)
               {
                  propertyMetadata.setExternalName(TranslationHelper.normalizeIdentifier(alias));
                  propertyMetadata.setExternalSqlName(alias);
               }
            }
            selectContext.exposedColumns.add(propertyMetadata);
         }
      }
      else if (selectContext.node instanceof SelectStatement)
      {
         // Insert all columns exposed by the first peer. Includes properties with null external name -> means that we can't expose them from inner select.
         if (selectContext.fromPeerContexts.size() > 0)
         {
            // Only the first peer's columns are copied; any further peers add none.
            selectContext.exposedColumns.addAll(selectContext.fromPeerContexts.get(0).getPeerContext()
               .getExposedColumns());
         }
      }
      else if (selectContext.node instanceof SqlFragment)
      {
         SqlFragment sqlFragment = (SqlFragment) selectContext.node;
         // An empty id list yields a single nameless column.
         if (sqlFragment.getIdList().isEmpty())
         { // * expression do not work when exposing a subselect.
            PropertyMetadata propertyMetadata = new PropertyMetadata();
            selectContext.exposedColumns.add(propertyMetadata);
         }
         else
         {
            for (Pair<String, String> sqlColumnName : sqlFragment.getIdList())
            {
               // create fictive property metadata
               PropertyMetadata propertyMetadata = createPropertyMetadataForNative(sqlColumnName.getFirst(),
                  sqlColumnName.getSecond() == null ? "text" : sqlColumnName.getSecond());
               selectContext.exposedColumns.add(propertyMetadata);
            }
         }
      }
   }

   /**
    * Builds metadata for a column of native SQL. The type name is looked up in the property-type
    * registry, and an unknown name throws. The artifact id is `-` and the column alias uses the
    * column name for both of its names. The column is single-valued, with an anonymous descriptor
    * whose type, kind, names and single optional cardinality come from these arguments.
    */
   private PropertyMetadata createPropertyMetadataForNative(final String sqlColumnName, final String propertyType)
   {
      final PropertyTypeDescriptor descriptor = propertyTypeRegistry.getPropertyTypeDescriptor(propertyType);

      if (descriptor == null)
      {
         throw new DqlTranslateException(new DqlImplL10n("dqlPropertyRecognizer.cannotGetPropertyTypeForNative")
            .arg(propertyType).arg(sqlColumnName));
      }

      PropertyMetadata propertyMetadata = new PropertyMetadata();
      propertyMetadata.setArtifactId("-");
      propertyMetadata.setColumnAlias(new ColumnAlias(sqlColumnName, sqlColumnName));
      propertyMetadata.setMultiValue(false);

      propertyMetadata.setExternalName(sqlColumnName);
      propertyMetadata.setExternalSqlName(sqlColumnName);

      //create fake property descriptor, for script based nested select statements type can't be recognized
      PropertyDescriptor pd = new PropertyDescriptor()
      {


         @Override
         public PropertyTypeDescriptor getPropertyTypeDescriptor()
         {
            return descriptor;
         }

         @Override
         public PropertyKind getPropertyKind()
         {
            // The kind is taken from the registered type, so it depends on which type name was
            // given.
            return descriptor.getPropertyKind();
         }

         @Override
         public String getTaxonomyUri()
         {
            return null;
         }

         @Override
         public String getPropertyName()
         {
            return sqlColumnName;
         }

         @Override
         public Cardinality getPropertyCardinality()
         {
            return Cardinality.SINGLE_OPTIONAL;
         }

         @Override
         public boolean isSystemProperty()
         {
            return false;
         }

         @Override
         public boolean isDeprecated()
         {
            return false;
         }

         @Override
         public boolean isRelationship()
         {
            return false;
         }

         @Override
         public boolean isIncomingRelationship()
         {
            return false;
         }

         @Override
         public boolean couldBeCrossModelRelationship()
         {
            return false;
         }

         @Override
         public PropertyDescriptor getInversePropertyDescriptor()
         {
            return null;
         }

         @Override
         public List<ArtifactDescriptor> getSourceArtifactDescriptors()
         {
            return null;
         }

         @Override
         public List<ArtifactDescriptor> getTargetArtifactDescriptors()
         {
            return null;
         }

         @Override
         public SinglePropertyValue getDefaultValue()
         {
            return null;
         }

         @Override
         public MultiplePropertyValue getDefaultMultipleValue()
         {
            return null;
         }

         @Override
         public SinglePropertyValue newSingleValue()
         {
            return null;
         }

         @Override
         public MultiplePropertyValue newMultiValue()
         {
            return null;
         }

         @Override
         public Map<String, String> getAnnotations()
         {
            return null;
         }

         @Override
         public String getModelId()
         {
            return null;
         }

         @Override
         public String getSdmName()
         {
            return sqlColumnName;
         }
      };
      propertyMetadata.setPropertyDescriptor(pd);

      return propertyMetadata;
   }

   /**
    * Joins the property name and its written subproperty names with dots; for example, `address`
    * with `["city"]` gives `address.city`, and no subproperties gives just the name.
    */
   private String createExternalName(PropertyMetadata propertyMetadata)
   {
      //+ local name
      String result = propertyMetadata.getPropertyName();
      //+ sub properties
      List<String> subPropertyParts = propertyMetadata.getSubPropertyNames();
      if (subPropertyParts != null)
      {
         for (String subPropertyPart : subPropertyParts)
         {
            result += "." + subPropertyPart;
         }
      }
      return result;
   }

   /**
    * Drops the first identifier and joins the rest with dots: `s.name.first` gives `name.first`,
    * and a single part gives an empty string.
    */
   private String removeFirstPart(PropertyRef propertyRef)
   {
      StringBuilder result = new StringBuilder();
      for (int i = 1; i < propertyRef.getPropertyParts().size(); i++)
      {
         if (i != 1)
         {
            result.append(".");
         }
         result.append(propertyRef.getPropertyParts().get(i));
      }
      return result.toString();
   }

   /**
    * Matches a reference against a peer's exposed columns. If the peer has an alias and the first
    * part equals it exactly (`String.equals`), that part is stripped: with alias `s`, both
    * `s.name` and `name` look for `name`. Otherwise the full dotted name is used. Each matching
    * column creates fresh metadata in the current context, split into property name and
    * subproperties from the column's external name and tied to the peer's table alias. The loop
    * does not stop at a match, so if several columns match, the last one is left in the maps.
    */
   private boolean recognizePropertyInPeer(SelectContext currentSelectContext, NamedPeerContext namedPeerContext,
                                           PropertyLocalMetadata propertyLocalMetadata)
   {
      PropertyRef propertyRef = propertyLocalMetadata.getPropertyRef();
      SelectContext peerContext = namedPeerContext.getPeerContext();
      String contextAliasSource = namedPeerContext.getAlias();
      String artifactAlias = propertyRef.getPropertyParts().get(0);
      boolean result = false;
      String propertyName;
      if (contextAliasSource == null)
      {
         propertyName = getFullPropertyName(propertyRef.getPropertyParts());
      }
      else
      {
         if (contextAliasSource.equals(artifactAlias))
         {
            // A reference consisting only of the peer alias, such as `s`, names no column.
            if (propertyRef.getPropertyParts().size() < 2)
            {
               throw new DqlTranslateException(new DqlImplL10n(
                  "unknownProperty").arg(propertyRef));
            }
            propertyName = removeFirstPart(propertyRef);
         }
         else
         {
            propertyName = getFullPropertyName(propertyRef.getPropertyParts());
         }
      }

      List<PropertyMetadata> peerColumnMetas = peerContext.getExposedColumns();
      for (PropertyMetadata peerPropertyMeta : peerColumnMetas)
      {
         String dqlPropertyName = peerPropertyMeta.getExternalName();
         if (TranslationHelper.matchIdentifiers(TranslationHelper.normalizeIdentifier(dqlPropertyName), propertyName))
         {
            List<String> propertyParts = PropertyRef.parse(dqlPropertyName).getPropertyParts();
            PropertyMetadata currentMetadata = new PropertyMetadata();
            // The new metadata is stored before it is filled in; the same object is filled below,
            // so the map entry ends complete.
            currentSelectContext.propertyToMetadata.put(propertyRef, currentMetadata);
            currentMetadata.setPropertyName(propertyParts.remove(0));
            TableAlias contextAlias = contextAliasSource == null ? null
               : aliasManager.tableAlias(contextAliasSource);

            currentMetadata.setArtifactDescriptor(peerPropertyMeta.getArtifactDescriptor());
            currentMetadata.setPropertyDescriptor(peerPropertyMeta.getPropertyDescriptor());
            currentMetadata.setArtifactMetadata(peerPropertyMeta.getArtifactMetadata());
            currentMetadata.setArtifactId(contextAlias == null ? null : contextAlias.getSourceName());
            currentMetadata.setMultiValue(peerPropertyMeta.isMultiValue());
            currentMetadata.setSubPropertyDescriptor(peerPropertyMeta.getSubPropertyDescriptor());
            currentMetadata.setSubPropertyNames(propertyParts);
            currentMetadata.setTableAlias(contextAlias);

            String externalSqlName = peerPropertyMeta.getExternalSqlName();
            // A column exposed under an SQL alias gets a column alias for that name in the outer
            // query. An unaliased column keeps the peer's own column alias.
            if (externalSqlName != null)
            { // set alias for original column name
               currentMetadata.setColumnAlias(aliasManager.columnAlias(externalSqlName));
            }
            else
            { // reuse column alias from peer
               currentMetadata.setColumnAlias(peerPropertyMeta.getColumnAlias());
            }
            currentMetadata.setPeerPropertyMetadata(peerPropertyMeta);
            propertyLocalMetadata.setPropertyMetadata(currentMetadata);
            result = true;
         }
      }
      return result;
   }

   /**
    * Artifacts without a descriptor have no properties; this returns null for them instead of
    * failing.
    */
   private PropertyDescriptor findProperty(ArtifactDescriptor artifactDesc, String propertyName)
   {
      PropertyDescriptor result = null;
      if (artifactDesc != null)
      {
         result = artifactDesc.getPropertyDescriptor(propertyName);
      }
      return result;
   }

   /**
    * Looks for simmilar localProperty in context, with respect Identifier comparing rules.
    */
   private PropertyMetadata findSimilarProperty(SelectContext selectContext, String artifactId, String propertyName,
                                                List<String> subPropertyNames)
   {
      // Returns the first match found in map iteration order; artifact id, property name and
      // subproperty list are all compared with `matchIdentifiers`.
      for (PropertyMetadata propertyMetadata : selectContext.propertyToMetadata.values())
      {
         String tempArtifactId = propertyMetadata.getArtifactId();
         String tempPropertyName = propertyMetadata.getPropertyName();
         List<String> tempSubPropertyNames = propertyMetadata.getSubPropertyNames();
         if (TranslationHelper.matchIdentifiers(tempArtifactId, artifactId)
             && TranslationHelper.matchIdentifiers(tempPropertyName, propertyName)
             && TranslationHelper.matchIdentifiers(tempSubPropertyNames, subPropertyNames))
         {
            return propertyMetadata;
         }
      }
      return null;
   }

   /**
    * Joins parts with dots, for example `["a","b"]` gives `a.b`; a null list gives an empty
    * string.
    */
   private String getFullPropertyName(List<String> propertyParts)
   {
      StringBuilder builder = new StringBuilder();
      if (propertyParts != null)
      {
         boolean first = true;
         for (String propertyPart : propertyParts)
         {
            if (first)
            {
               first = false;
            }
            else
            {
               builder.append(".");
            }
            builder.append(propertyPart);
         }
      }
      return builder.toString();
   }

   /**
    * Walks from the given subproperty up through its parents and reports whether any level is
    * multiple. A null start gives false.
    */
   private boolean isSubPropertyMultiple(SubPropertyDescriptor subPropertyDescriptor)
   {
      boolean result = false;
      while (subPropertyDescriptor != null)
      {
         result = result || subPropertyDescriptor.isMultiple();
         subPropertyDescriptor = subPropertyDescriptor.getParentSubPropertyDescriptor();
      }
      return result;
   }


   /**
    * Relation metadata must be registered first, because both binding steps update entries through
    * `setRelationTarget`, which looks them up by model name.
    */
   private void recognizeBoundRelationProperties(SelectContext selectContext)
   {
      createRelationMetadatas(selectContext);
      resolveUsingClause(selectContext);
      resolveBindPredicates(selectContext);
   }

   /**
    * For each recorded reference whose descriptor is a relationship, registers a relation on the
    * owning artifact under the descriptor's model name, adds the reference to it, and links the
    * property metadata to it.
    */
   private void createRelationMetadatas(SelectContext selectContext)
   {
      List<ArtifactMetadata> artifactList = selectContext.getArtifactMetadatas();
      for (ArtifactMetadata artifactMetadata : artifactList)
      {
         List<PropertyRef> propertyList = artifactMetadata.getProperties();
         for (PropertyRef propertyRef : propertyList)
         {
            PropertyMetadata propertyMetadata = selectContext.getPropertyMetadata(propertyRef);
            if (propertyMetadata != null)
            {
               PropertyDescriptor propertyDescriptor = propertyMetadata.getPropertyDescriptor();
               if (propertyDescriptor.isRelationship())
               {
                  String propertyName = propertyDescriptor.getSdmName();
                  RelationMetadata relationMetadata = artifactMetadata.registerRelationProperty(propertyName);
                  relationMetadata.addProperty(propertyRef);
                  propertyMetadata.setRelationMetadata(relationMetadata);
               }
            }

         }
      }
   }

   /**
    * Each joined artifact with a USING property has that relationship bound to an artifact found
    * by searching backwards from the join's position.
    */
   private void resolveUsingClause(SelectContext selectContext)
   {
      for (int index = 0; index < selectContext.artifactMetadatas.size(); index++)
      {
         ArtifactMetadata artifactMetadata = selectContext.artifactMetadatas.get(index);
         Join join = artifactMetadata.getJoin();
         if (join != null)
         {
            PropertyRef usingProperty = join.getUsingPropertyRef();
            if (usingProperty != null)
            {
               findOppositeArtifactInUsing(selectContext, index, usingProperty);
            }
         }
      }

   }

   /**
    * Binds the relationship named in each bind condition, choosing the search by the clause and
    * explicit target recorded in its metadata.
    */
   private void resolveBindPredicates(SelectContext selectContext)
   {
      for (BindCondition bindCondition : selectContext.bind2Metadata.keySet())
      {
         BindMetadata bindMetadata = selectContext.bind2Metadata.get(bindCondition);
         findOppositeArtifactInBind(selectContext, bindMetadata);

      }
   }

   /**
    * Finds a target for a relationship without an explicit target. Candidate types are the
    * relationship's source types when it is incoming, else its target types. The search walks
    * backwards from `artifactIndex`, skips the artifact that owns the property, and stops at the
    * nearest artifact whose model name matches a candidate. The walk ends after the first artifact
    * that has no join; that artifact is still examined.
    */
   private void findOppositeArtifactInUsing(SelectContext selectContext, int artifactIndex,
                                            PropertyRef relationalPropertyRef)
   {

      PropertyMetadata relationPropertyMetadata = selectContext.propertyToMetadata.get(relationalPropertyRef);
      PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(relationalPropertyRef);
      ArtifactDescriptor targetArtifactDesc = null;
      String targetArtifactId = null;

      PropertyDescriptor propertyDescriptor = relationPropertyMetadata.getPropertyDescriptor();
      String sourceArtifactId = relationPropertyMetadata.getArtifactId();

      boolean isIncoming = propertyDescriptor.isIncomingRelationship();
      List<ArtifactDescriptor> possibleArtifactDescs = isIncoming ? propertyDescriptor
         .getSourceArtifactDescriptors() : propertyDescriptor.getTargetArtifactDescriptors();
      boolean inJoin = true;
      // For example, with artifacts `[x, y]` where `y` joins USING `y.owner`, index 1 skips `y` as
      // the source and index 0 examines `x` and then stops. `x` becomes the target if its type is
      // allowed.
      for (int index = artifactIndex; index >= 0 && inJoin; index--)
      {
         ArtifactMetadata definedArtifactMetadata = selectContext.artifactMetadatas.get(index);
         inJoin = definedArtifactMetadata.getJoin() != null;
         String definedArtifactId = definedArtifactMetadata.getArtifactId();
         if (!TranslationHelper.matchIdentifiers(definedArtifactId, sourceArtifactId))
         {
            ArtifactDescriptor definedArtifactDesc = definedArtifactMetadata.getArtifactDescriptor();
            for (ArtifactDescriptor possibleArtifactDesc : possibleArtifactDescs)
            {
               if (TranslationHelper.matchIdentifiers(possibleArtifactDesc.getSdmName(), definedArtifactDesc
                  .getSdmName()))
               {
                  targetArtifactDesc = definedArtifactDesc;
                  targetArtifactId = definedArtifactId;
               }
            }
            if (targetArtifactDesc != null)
            {
               break;
            }
         }
      }

      // No artifact of a matching type within the same join group.
      if (targetArtifactId == null)
      {
         throw new DqlTranslateException(new DqlImplL10n("unknownTargetArtifact").arg(relationalPropertyRef));
      }

      ArtifactMetadata sourceArtifactMetadata = relationPropertyMetadata.getArtifactMetadata();
      ArtifactMetadata targetArtifactMetadata = selectContext.artifactIdToMetadata.get(targetArtifactId);
      setRelationTarget(sourceArtifactMetadata, targetArtifactMetadata, propertyLocalMetadata);

   }

   /**
    * Same backwards walk and stopping rule as the USING search, but only the artifact whose id
    * matches `targetArtifactId` is considered. Its type must be one the relationship allows, or
    * `invalidTargetType` is thrown; if the id is not reached within the join group,
    * `unknownTargetArtifact` is thrown.
    */
   private void findOppositeArtifactInOnClause(SelectContext selectContext, int artifactIndex,
                                               PropertyRef propertyRef, String targetArtifactId)
   {
      PropertyMetadata relationPropertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
      PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
      ArtifactDescriptor targetArtifactDesc = null;

      PropertyDescriptor propertyDescriptor = relationPropertyMetadata.getPropertyDescriptor();
      String sourceArtifactId = relationPropertyMetadata.getArtifactId();

      boolean isIncoming = propertyDescriptor.isIncomingRelationship();
      List<ArtifactDescriptor> possibleArtifactDescs = isIncoming ? propertyDescriptor
         .getSourceArtifactDescriptors() : propertyDescriptor.getTargetArtifactDescriptors();
      boolean inJoin = true;
      for (int index = artifactIndex; index >= 0 && inJoin; index--)
      {
         ArtifactMetadata definedArtifactMetadata = selectContext.artifactMetadatas.get(index);
         inJoin = definedArtifactMetadata.getJoin() != null;
         String definedArtifactId = definedArtifactMetadata.getArtifactId();
         if (!TranslationHelper.matchIdentifiers(definedArtifactId, sourceArtifactId))
         {
            if (TranslationHelper.matchIdentifiers(definedArtifactMetadata.getArtifactId(), targetArtifactId))
            {
               ArtifactDescriptor definedArtifactDesc = definedArtifactMetadata.getArtifactDescriptor();
               boolean typesMatch = false;
               for (ArtifactDescriptor possibleArtifactDesc : possibleArtifactDescs)
               {
                  if (TranslationHelper.matchIdentifiers(possibleArtifactDesc.getSdmName(), definedArtifactDesc
                     .getSdmName()))
                  {
                     typesMatch = true;
                  }
               }
               if (!typesMatch)
               {
                  throw new DqlTranslateException(new DqlImplL10n(
                     "invalidTargetType").arg(targetArtifactId).arg(propertyRef));
               }
               targetArtifactDesc = definedArtifactDesc;
            }
            if (targetArtifactDesc != null)
            {
               break;
            }
         }
      }

      if (targetArtifactDesc == null)
      {
         throw new DqlTranslateException(new DqlImplL10n("unknownTargetArtifact").arg(propertyRef));
      }

      ArtifactMetadata sourceArtifactMetadata = relationPropertyMetadata.getArtifactMetadata();
      ArtifactMetadata targetArtifactMetadata = selectContext.artifactIdToMetadata.get(targetArtifactId);
      setRelationTarget(sourceArtifactMetadata, targetArtifactMetadata, propertyLocalMetadata);

   }

   /**
    * In an ON clause the target is searched by position, or checked by id when given. In any other
    * clause the target id is required and is looked up directly in the context, with no type or
    * position check.
    */
   private void findOppositeArtifactInBind(SelectContext selectContext, BindMetadata bindMetadata)
   {
      BindCondition bindCondition = bindMetadata.getBindCondition();
      PropertyRef propertyRef = bindCondition.getPropertyRef();
      PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
      String targetArtifactId = bindCondition.getTargetArtifact();
      if (bindMetadata.getDqlClause() == DqlClause.ON)
      {
         if (targetArtifactId == null)
         {
            findOppositeArtifactInUsing(selectContext, bindMetadata.getCurrentArtifactIndex(),
               propertyRef);
         }
         else
         {
            findOppositeArtifactInOnClause(selectContext, bindMetadata.getCurrentArtifactIndex(),
               propertyRef, targetArtifactId);
         }
      }
      else
      {
         if (targetArtifactId == null)
         {
            throw new DqlTranslateException(new DqlImplL10n("bindTargetMissing").arg(bindCondition));
         }
         ArtifactMetadata targetArtifactMetadata = selectContext.artifactIdToMetadata.get(targetArtifactId);
         if (targetArtifactMetadata == null)
         {
            throw new DqlTranslateException(new DqlImplL10n("unknownArtifactName").arg(targetArtifactId));
         }
         PropertyMetadata relationPropertyMetadata = selectContext.propertyToMetadata.get(propertyRef);
         ArtifactMetadata sourceArtifactMetadata = relationPropertyMetadata.getArtifactMetadata();
         setRelationTarget(sourceArtifactMetadata, targetArtifactMetadata, propertyLocalMetadata);
      }
   }

   /**
    * Assumes createRelationMetadatas has already registered the relation under this property's model
    * name, otherwise there is no relation entry to update. A later binding of the same relation replaces
    * the earlier source, target and bound property.
    */
   private void setRelationTarget(ArtifactMetadata sourceArtifactMetadata, ArtifactMetadata targetArtifactMetadata,
                                  PropertyLocalMetadata propertyLocalMetadata)
   {
      // The relation is found by the same model name under which `createRelationMetadatas`
      // registered it on the source artifact.
      PropertyMetadata propertyMetadata = propertyLocalMetadata.getPropertyMetadata();
      RelationMetadata relationMetadata = sourceArtifactMetadata.getRelationProperty(propertyMetadata
         .getPropertyDescriptor().getSdmName());
      relationMetadata.setSourceArtifact(sourceArtifactMetadata);
      relationMetadata.setTargetArtifact(targetArtifactMetadata);
      relationMetadata.setBoundProperty(propertyLocalMetadata);
   }

   /**
    * Walks the artifacts from last to first. A LEFT join marks itself and every earlier artifact
    * as nested, back to and including the nearest artifact that has no join; the flag is reset
    * only after that artifact. For example, `[a, b inner, c left, d inner]` leaves `d` not nested
    * and marks `c`, `b` and `a` as nested.
    */
   private void resolveArtifactNestingRequirements(SelectContext selectContext)
   {
      boolean currentNested = false;
      boolean stopNesting = false;
      for (int index = selectContext.artifactMetadatas.size() - 1; index >= 0; index--)
      {
         if (stopNesting)
         {
            currentNested = false;
            stopNesting = false;
         }
         ArtifactMetadata artifactMetadata = selectContext.artifactMetadatas.get(index);
         Join join = artifactMetadata.getJoin();
         if (join != null)
         {
            if (join.getDirection() == Join.Direction.LEFT)
            {
               currentNested = true;
            }
         }
         else
         {
            stopNesting = true;
         }
         artifactMetadata.setNested(currentNested);
      }
   }

   /**
    * Relationship properties escape the multi-value clause check during recognition. Here any
    * relation with no bound target is rejected in ON, GROUP BY, HAVING and ORDER BY, and allowed
    * elsewhere.
    */
   private void checkRelationProperties(SelectContext selectContext)
   {
      List<ArtifactMetadata> artifactList = selectContext.getArtifactMetadatas();
      for (ArtifactMetadata artifactMetadata : artifactList)
      {
         List<PropertyRef> propertyList = artifactMetadata.getProperties();
         for (PropertyRef propertyRef : propertyList)
         {
            PropertyLocalMetadata propertyLocalMetadata = selectContext.propertyToLocalMetadata.get(propertyRef);
            // References registered on an artifact by another context have no local metadata here
            // and are skipped.
            if (propertyLocalMetadata != null)
            {
               RelationMetadata relationMetadata = propertyLocalMetadata.getPropertyMetadata().getRelationMetadata();
               if (relationMetadata != null)
               {
                  DqlClause localDqlClause = propertyLocalMetadata.getDqlClause();
                  if (relationMetadata.getBoundProperty() == null)
                  {
                     if (localDqlClause == DqlClause.ON || localDqlClause == DqlClause.GROUP_BY
                         || localDqlClause == DqlClause.HAVING || localDqlClause == DqlClause.ORDER_BY)
                     {
                        throw new DqlTranslateException(new DqlImplL10n("unboundRelationInOnGroupByHavingOrderBy")
                           .arg(propertyRef.toString()));
                     }
                  }
               }
            }
         }
      }
   }
}
