/*
 * Routes calls between modules by name. register stores each CourierModule under its
 * @CourierExported name. call looks the module up and finds, by reflection, a public method named
 * after the action whose parameters accept the runtime arguments. getClient wraps such calls in a
 * dynamic proxy of an annotated interface. The single instance and its map are shared by every
 * caller, so a module must be registered before calls or client lookups for its name.
 */
package com.dratetia.support.courier;

import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.base.CourierModule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the registered courier modules by their exported name and dispatches calls to them: a call
 * names the module and the action, and reaches the module's public method of that name whose
 * parameters take the arguments.
 */
public class CourierManager {

    private static final CourierManager INSTANCE = new CourierManager();

    /**
     * A concurrent map, so registrations and calls can come from different threads; a later module
     * with the same name replaces the earlier one.
     */
    private final Map<String, CourierModule> modules = new ConcurrentHashMap<>();

    public static CourierManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers each module under the name of its @CourierExported annotation.
     */
    public void register(CourierModule... list) {
        for (CourierModule module : list) {
            CourierExported exported = module.getClass().getAnnotation(CourierExported.class);
            if (exported == null) {
                // Throws on the first unannotated module; modules earlier in the same list are
                // already registered.
                throw new IllegalArgumentException(module.getClass().getName() + " has no @CourierExported name");
            }
            modules.put(exported.value(), module);
            // onApplication runs after the put, so the module can already be reached by name while
            // it initialises.
            module.onApplication(exported.value());
        }
    }

    public CourierModule getModule(String name) {
        return modules.get(name);
    }

    /**
     * True when a registered module of that name has the action for these arguments.
     */
    public boolean hasAction(String module, String action, Object... args) {
        CourierModule target = modules.get(module);
        // Uses the same matching as call, so true means call would find a method for these
        // arguments.
        return target != null && findMethod(target.getClass(), action, args) != null;
    }

    /**
     * Calls the action of the module with the arguments and returns what it returns. Returns null
     * when no module of that name is registered.
     */
    public Object call(String module, String action, Object... args) {
        CourierModule target = modules.get(module);
        if (target == null) {
            return null;
        }
        // A proxy passes null for a method with no parameters; treating null as no arguments lets
        // zero-parameter actions match.
        if (args == null) {
            args = new Object[0];
        }
        // The first matching method wins, in the order getMethods returns, and that order is not
        // fixed. Two overloads that both accept the arguments, such as one taking Object and one
        // taking String, leave the choice open.
        Method method = findMethod(target.getClass(), action, args);
        if (method == null) {
            throw new IllegalArgumentException("courier module " + module + " has no action " + action);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A client of a module: an interface annotated with the module's name, whose methods are calls
     * of the same names. Null while that module is not registered.
     */
    @SuppressWarnings("unchecked")
    public <T> T getClient(Class<T> clientClass) {
        CourierExported exported = clientClass.getAnnotation(CourierExported.class);
        // The registration check happens only when the proxy is created; after that, each proxy
        // call looks the module up by name again.
        if (exported == null || !modules.containsKey(exported.value())) {
            return null;
        }
        final String module = exported.value();
        return (T) Proxy.newProxyInstance(clientClass.getClassLoader(), new Class<?>[]{clientClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Object methods such as toString, equals and hashCode run on the handler
                        // itself instead of going through the courier.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // Matching uses the runtime argument types, not the interface's. When the
                        // proxy method returns a primitive, a null result, such as when the module
                        // is not registered, makes the proxy throw.
                        return call(module, method.getName(), args);
                    }
                });
    }

    private static Method findMethod(Class<?> type, String action, Object[] args) {
        // getMethods includes inherited public methods, so methods from interfaces and Object can
        // match as well.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(action) && accepts(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // There is no varargs expansion: the argument count must equal the parameter count
        // exactly.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = boxed(types[i]);
            // A null argument fits any non-primitive parameter; a non-null one must be an instance
            // of the boxed type. For example, an Integer fits int and Integer but not long,
            // because no widening is done.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        // Only char remains here, because void can never be a parameter type.
        return Character.class;
    }
}
