package com.nornetor.scene.entity;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.CoordinateMatcher;
import com.nornetor.d.grid.CoordinateVisitor;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.listeners.Subscriber;
import com.nornetor.d.shape.NamedShapeFilter;
import com.nornetor.d.shape.ShapeNames;
import com.nornetor.d.traverse.TreeWalker;

/**
 * Visitor class for scene entities.
 */
public abstract class EntityVisitor
{
    /**
     * A single cursor for iterating over entity trees. Should not be used
     * beyond a single thread.
     */
    public static final EntityCursor cursor = new EntityCursor();

    /**
     * Walks the entity tree with the given subscriber, then ends it.
     *
     * @param entity
     * @param results
     */
    public static Object visit(
        SceneEntity entity,
        Subscriber results)
    {
        // This shares the static cursor, so nested or concurrent visits disturb each other. The
        // subscriber is always ended before the result is returned.
        Object result = TreeWalker.evaluate(results, cursor, entity);
        results.end();

        return result;
    }

    /**
     * Visits the entity tree with a coordinate visitor targeting the
     * given set.
     *
     * @param entity
     * @param filter
     */
    public static void visitJoint(SceneEntity entity, PairSet filter)
    {
        CoordinateVisitor joint = new CoordinateVisitor();

        joint.configure(filter);
        // The walk's return value is discarded.
        visit(entity, joint);
    }

    /**
     * Collects into the results the entities matched by a coordinate
     * matcher for the given pair of values.
     *
     * @param entity
     * @param connectorID
     * @param maxID
     * @param results
     */
    public static Object visitRange(SceneEntity entity, int connectorID, int maxID,
        ObjectArray results)
    {
        CoordinateMatcher filter = new CoordinateMatcher();
        PooledValue container = new PooledValue();

        filter.setValues(connectorID, maxID);
        container.reinit(results, filter);

        return visit(entity, container);
    }

    /**
     * Visits all elements of a tree that support naming and adds their
     * names to the results. The results are left with no duplicate
     * elements.
     *
     * @param entity
     * @param results
     */
    public static void visitAll(SceneEntity entity, ObjectArray results)
    {
        NamedShapeFilter filter = new NamedShapeFilter();
        PooledValue container = new PooledValue();
        // Entities are first gathered into a separate list. Their names are then appended to
        // results, and duplicates are removed across all of results, including entries it held
        // before the call.
        ObjectArray named = new ObjectArray(32, 64);

        container.reinit(named, filter);
        visit(entity, container);

        // Transfer the names to the destination
        ShapeNames.collectNames(named, results);

        // Remove any duplicates
        ArrayUtils.removeDuplicates(results, 0, results.getSize());
    }
}
