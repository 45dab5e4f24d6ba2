package com.welvatia.chepaudits.screens;

import java.security.Permission;

/**
 * Runs a click that ends the app through System.exit and reports the exit status instead of
 * letting it stop the test JVM (a SecurityManager that refuses the exit; the pom's
 * java.security.manager=allow lets a program install one). Returns null when the click did not try to exit.
 */
final class ExitTrap {

    static final class Exited extends SecurityException {
        final int status;

        Exited(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private ExitTrap() {
    }

    @SuppressWarnings("removal")
    static Integer run(Runnable click) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited(status);
            }
        });
        try {
            click.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exited) {
                    return ((Exited) t).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
