/*
 * Client entry point that loads the configuration before anything reads it, installs the
 * controller's tick, chunk and tag hooks, and hands the presentation layer the controller's
 * overlay supplier.
 */
package dev.mek.torchcheck;

import dev.mek.torchcheck.client.AnalysisController;
import dev.mek.torchcheck.client.TorchCheckPresentation;

import net.fabricmc.api.ClientModInitializer;

public final class TorchCheck implements ClientModInitializer {
	public static final String MOD_ID = "torchcheck";

	@Override
	public void onInitializeClient() {
		TorchCheckConfig.load();
		AnalysisController.install();
		TorchCheckPresentation.install(AnalysisController::overlay);
	}
}
