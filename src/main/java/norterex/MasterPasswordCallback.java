package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Goes on with the opening of the first window once the master password was asked for at
 * start-up: asks again while it is wrong, and goes on without the passwords if it is not given.
 */
final class MasterPasswordCallback implements PasswordStore.UnlockCallback {
	private final MainFrameController controller;
	private final Runnable next;

	MasterPasswordCallback(@NotNull MainFrameController controller, @NotNull Runnable next) {
		this.controller = controller;
		this.next = next;
	}

	@Override
	public void unlocked() {
		next.run();
	}

	@Override
	public void failed(@NotNull PasswordPrompt prompt) {
		controller.app.getPasswordStore().unlock(prompt, this);
	}

	@Override
	public void cancelled() {
		MainFrameController.log.info("Master password not given: saved passwords are not available");
		next.run();
	}
}
