/*
 * Renders any object graph as indented, readable text for debugging. print picks the first entry
 * in the static specificPrinters list whose class filter accepts the object's class and lets it
 * write into this builder; those printers call print back for nested values, so nesting follows
 * indent and unindent. Strings are quoted, other java.lang types use toString, lists, sets, maps
 * and arrays print their elements, and any other object prints its non-static fields by
 * reflection. An identity set of the objects on the current path turns cycles into a marker.
 */
package com.hp.systinet.dql.impl.util;

import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Pair;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UniversalStructurePrinter extends AbstractIndentingStringBuilder {

    /**
     * Pushes the base level 0, which the inherited indentation calls read through
     * getCurrentIndent.
     */
    public UniversalStructurePrinter() {
        indentStack.push(0);
    }

    /**
     * Shared by all instances and checked in insertion order; since the last entry accepts every
     * class, a printer appended after it is never chosen, so more specific printers must sit
     * before it.
     */
    public static List<Pair<Filter<Class>, SpecificPrinter>> specificPrinters = new ArrayList();

    static {
        // Must stay ahead of the java.lang entry, which would otherwise print strings without
        // quotes.
        specificPrinters.add(new Pair<Filter<Class>, SpecificPrinter>(
                new Filter<Class>() {
                    public boolean accept(Class aClass) {
                        return aClass.equals(String.class);
                    }
                }, new SpecificPrinter() {
                    public void print(Object o, UniversalStructurePrinter out) {
                        String s = (String) o;
                        out.append('"');
                        out.append(s);
                        out.append('"');
                    }
                }
        ));
        // Covers wrappers such as Integer and Boolean, plus any other java.lang class, by printing
        // toString.
        specificPrinters.add(new Pair<Filter<Class>, SpecificPrinter>(
                new Filter<Class>() {
                    public boolean accept(Class aClass) {
                        return aClass.getName().startsWith("java.lang.");
                    }
                }, new SpecificPrinter() {
                    public void print(Object o, UniversalStructurePrinter out) {
                        out.append(o.toString());
                    }
                }
        ));
        specificPrinters.add(new Pair<Filter<Class>, SpecificPrinter>(
                new Filter<Class>() {
                    public boolean accept(Class aClass) {
                        return List.class.isAssignableFrom(aClass) || Set.class.isAssignableFrom(aClass);
                    }
                }, new SpecificPrinter() {
                    // Each element goes on its own line one indentStep in, with commas after all
                    // but the last; from indent 0, a list of "a" and "b" prints List{, then "a",
                    // indented, then "b", then } after unindent trims the trailing spaces. An
                    // empty collection prints List{ and } on two lines.
                    public void print(Object o, UniversalStructurePrinter out) {
                        Collection listOrSet = (Collection) o;
                        if (o instanceof List) {
                            out.append("List{");
                        } else {
                            out.append("Set{");
                        }
                        out.indent();

                        for (Iterator it = listOrSet.iterator(); it.hasNext();) {
                            Object element = it.next();
                            out.print(element);
                            if (it.hasNext()) {
                                out.append(',');
                            }
                            out.newline();
                        }
                        out.unindent();
                        out.append("}");
                    }
                }
        ));
        specificPrinters.add(new Pair<Filter<Class>, SpecificPrinter>(
                new Filter<Class>() {
                    public boolean accept(Class aClass) {
                        return Map.class.isAssignableFrom(aClass);
                    }
                }, new SpecificPrinter() {
                    // Prints each entry as key => value with the same comma and line layout as
                    // collections, iterating in the map's own order.
                    public void print(Object o, UniversalStructurePrinter out) {
                        Map<Object, Object> map = (Map) o;
                        out.append("Map{");
                        out.indent();

                        for (Iterator<Map.Entry<Object,Object>> it = map.entrySet().iterator(); it.hasNext();) {
                            Map.Entry entry = it.next();
                            out.print(entry.getKey());
                            out.append(" => ");
                            out.print(entry.getValue());
                            if (it.hasNext()) {
                                out.append(',');
                            }
                            out.newline();
                        }
                        out.unindent();
                        out.append("}");
                    }
                }
        ));
        specificPrinters.add(new Pair<Filter<Class>, SpecificPrinter>(
                new Filter<Class>() {
                    public boolean accept(Class aClass) {
                        return true;
                    }
                }, new SpecificPrinter() {
                    public void print(Object o, UniversalStructurePrinter out) {
                        Class aClass = o.getClass();
                        String className = aClass.getName();

                        if (aClass.isArray()) {
                            int length = Array.getLength(o);
                            // getSimpleName of an int array is int[]; dropping the final bracket
                            // and inserting the length turns a three-element array into int[3]{.
                            String s = aClass.getSimpleName();
                            s = s.substring(0, s.length() - 1);
                            out.append(s + length + "]{");
                            out.indent();
                            // Unlike collections, no newline follows the last element, so unindent
                            // starts a fresh line before the closing brace.
                            for (int i = 0; i < length; i++) {
                                Object element = Array.get(o, i);
                                out.print(element);
                                if (i + 1 != length) {
                                    out.append(',');
                                    out.newline();
                                }
                            }
                            out.unindent();
                            out.append('}');

                        } else if (aClass.isPrimitive()){
                            out.append(o.toString());
                        }
                        else {
                            // Collects instance fields from the class and every superclass, then
                            // sorts them by name alone, so a field hidden by a subclass appears
                            // twice under the same name.
                            ArrayList<Field> fieldsList = new ArrayList<Field>();
                            for (Class tmp = aClass; tmp != null; tmp = tmp.getSuperclass()) {
                                Field[] fields = tmp.getDeclaredFields();
                                for (Field field : fields) {
                                    if (!Modifier.isStatic(field.getModifiers())) {
                                        fieldsList.add(field);
                                    }
                                }
                            }
                            Collections.sort(fieldsList, new Comparator<Field>() {
                                public int compare(Field o1, Field o2) {
                                    return o1.getName().compareTo(o2.getName());
                                }
                            });

                            out.append(className);
                            out.append('{');
                            out.indent();
                            for (Field field : fieldsList) {
                                out.append(field.getName());
                                out.append(" = ");
                                // setAccessible lets private fields be read; if an
                                // IllegalAccessException still occurs, #cannot access# is printed
                                // in place of the value.
                                field.setAccessible(true);
                                try{
                                    // Field.get returns primitive values boxed, so they reach
                                    // print as wrapper objects and go through the java.lang
                                    // printer.
                                    Object value = field.get(o);
                                    if (field.getClass().isPrimitive()) {
                                        out.append(value.toString());
                                    } else {
                                        out.print(value);
                                    }
                                } catch (IllegalAccessException e){
                                   out.append("#cannot access#");
                                }
                                out.newline();
                            }
                            out.unindent();
                            out.append('}');
                        }
                    }
                }
        ));
    }

    /**
     * Holds only the objects on the current print path, so a shared object printed twice is not
     * flagged, while a cycle prints "<recursion>". Membership is by identity.
     */
    protected Set objectsSeen = Collections.newSetFromMap(new IdentityHashMap());

    /**
     * The null check comes first, so null never reaches the printer list; the catch-all entry
     * guarantees a match while it stays in the list. o is removed from objectsSeen only after its
     * printer returns normally.
     */
    public void print(Object o) {
        if (o == null) {
            append("null");
        } else if (objectsSeen.contains(o)) {
            append("<recursion>");
        } else {
            objectsSeen.add(o);
            Class aClass = o.getClass();
            SpecificPrinter specificPrinter = null;
            for (Pair<Filter<Class>, SpecificPrinter> filterSpecificPrinterPair : specificPrinters) {
                if (filterSpecificPrinterPair.getFirst().accept(aClass)) {
                    specificPrinter = filterSpecificPrinterPair.getSecond();
                    break;
                }
            }
            specificPrinter.print(o, this);
            objectsSeen.remove(o);
        }

    }

    /**
     * Writes straight into the position-aware buffer with no line breaking; a newline inside s
     * resets the column like any other newline.
     */
    public void append(String s) {
        stringBuilder.append(s);
    }

    /**
     * Writes o into out; implementations call out.print for nested values so recursion tracking
     * and indentation stay shared.
     */
    public static interface SpecificPrinter {
        void print(Object o, UniversalStructurePrinter out);
    }


}
