/*
 * Parses command-line arguments to train either a pKa or a logP prediction from a molecule file or
 * from standard input. The first argument picks the prediction. The remaining arguments are parsed
 * again on their own, so the options are looked up after the prediction name is removed. Listing
 * IDs returns before a training ID is required; otherwise a missing training ID ends the run. pKa
 * training is handed off in one call, while logP training feeds molecules one by one into a
 * trainer, guesses the value tag from the file's fields when none is given, and saves under the
 * training ID.
 */
package com.beldetia.calculations.cli;

import beldetia.calculations.pka.PKaTraining;
import beldetia.calculations.training.logp.LogPTrainer;
import beldetia.calculations.training.logp.LogPTrainerFactory;
import beldetia.common.util.CLQ;
import beldetia.formats.MolFileHandler;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.util.logging.CustomFormatter;

import com.beldetia.version.VersionInfo;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Command line interface for training molecular property predictions.
 */
public class Cxtrain {

	public static final String BASE_PARAMETER_FOLDER_NAME = "calculations/training/";
	
	private static final String lineSep = System.getProperty("line.separator");

	/**
	 * Built once at class load, with the build year and version taken from VersionInfo.
	 */
	private static final String helptext = lineSep
			+ "Molecular Property Prediction Trainer, (C) 1998-" + VersionInfo.getBuildYear() + " Beldetia Ltd."
			+ lineSep + "version " + VersionInfo.getVersion() + lineSep
			+ "Trains molecular property predictions: pKa, logP, etc." + lineSep
			+ lineSep
			+ "Usage:"
			+ lineSep
			+ "  cxtrain <prediction> [options] [input file (training set)]"
			+ lineSep
			+ lineSep
			+ "Prediction: "
			+ lineSep
			+ "  pka                              train pKa prediction"
			+ lineSep
			+ "  logp                             train logP prediction"
			+ lineSep
			+ lineSep
			+ "General options: "
			+ lineSep
			+ "  cxtrain -h, --help               this help message"
			+ lineSep
			+ "  -i, --training-id <training ID>  sets the training ID"
			+ lineSep
			+ "  -p, --path <training dir>        sets the training directory"
			+ lineSep
			+ "                                   (only at pKa training)"
			+ lineSep
			+ "  -l, --list                       list available training ID's"
			+ lineSep
			+ "  -g, --ignore-error               continue with next molecule on error"
			+ lineSep
			+ lineSep
			+ "pKa options: "
			+ lineSep
			+ "  -V, --validation <filepath>      validation results file path"
			+ lineSep
			+ lineSep
			+ "logP options: "
			+ lineSep
			+ "  -t, --tag <tag name>             name of the SDFile tag that stores the"
			+ lineSep
			+ "                                   experimental logP values"
			+ lineSep
			+ "  -a, --add-built-in-training-set  add built-in logP training set"
			+ lineSep
			+ lineSep
			+ "Custom prediction options: "
			+ lineSep
			+ "  -t, --tag <tag name>             name of the SDFile tag that stores the"
			+ lineSep
			+ "                                   experimental property values" + lineSep;
	private static final String examplestext = lineSep
			+ "Examples:"
			+ lineSep
			+ "  cxtrain pka -i mypka pKa_trainingset.sdf"
			+ lineSep
			+ "  cxtrain logp -t LOGP -i mylogp -a logP_trainingset.sdf"
			+ lineSep
			+ "  cxtrain logp --list" + lineSep;
	private static final Logger logger = Logger.getLogger(Cxtrain.class.getName());

	/**
	 * Accepted prediction names; the first argument is lower-cased before the check, so PKA or
	 * LogP are accepted too.
	 */
	private static final String PREDICTIONS[] = {"pka", "logp"};

	/**
	 * Sends this class's records to the console through CustomFormatter and stops them from also
	 * being passed up to the parent loggers' handlers.
	 */
	private static void initLogger(Logger logger) {
		Handler ch = new ConsoleHandler();
		ch.setFormatter(new CustomFormatter());
		logger.addHandler(ch);
		logger.setUseParentHandlers(false);
	}
	
	private static void printIds(String[] ids) {
		for(String id: ids)
			System.out.println(id);
	}
	
	public static void main(String[] args) throws Exception {

		LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Molecular Property Prediction Trainer (cxtrain)");

		
		CLQ clq = new CLQ(args,null);
		// Help is also shown when there are no arguments at all, which keeps the array copy below
		// from getting a negative length of args.length-1.
		if(args.length == 0 || clq.lookup("-h", "--help","", 1, false, false)!=null) {
			System.out.println(helptext + examplestext);
			return;
		}
		/* Prediction */
		CLQ.Parameter pPrediction = clq.lookup(0, 1, "", true, false);
		// A missing first parameter gives null, which the contains check below rejects.
		String prediction = pPrediction != null ? pPrediction.name().toLowerCase() : null;

		if (!Arrays.asList(PREDICTIONS).contains(prediction)) {
			System.err.println("Prediction has to be one of the following: pka, logp.");
			return;
		}
		
		// Drops the prediction name, so "pka -i mypka x.sdf" becomes "-i mypka x.sdf" and the new
		// parser sees only options and the input file.
		String[] argsAfterPrediction = new String[args.length-1];
		System.arraycopy(args,1,argsAfterPrediction,0,args.length-1);
		clq = new CLQ(argsAfterPrediction, null);
		boolean listIds = clq.lookup("-l", "--list","", 1, false, false) != null;
		// Listing ends the run before any training ID or input is needed.
		if(listIds) {
			if(prediction.equalsIgnoreCase("pka")) {
				printIds(pKaPlugin.getCorrectionLibraryIds());
			}
			else if(prediction.equalsIgnoreCase("logp")) {
				printIds(logPPlugin.getTrainingIds());
			}
			return;
		}

		/* -g/--ignore-error: skip erroneous molecules */
		boolean ignoreError = clq.lookup("-g", "--ignore-error","", 1, false, false) != null;

		/* -i/I/--training-id: Training ID */
		CLQ.Parameter pTrainingId = clq.lookup("-i", "--training-id", "", 2, false, false);
		// Falls back to the -I/--trainingid spelling, which the help text does not list.
		if(pTrainingId == null) {
			pTrainingId = clq.lookup("-I", "--trainingid", "",2, false, false);
		}
		String trainingId = pTrainingId != null ? pTrainingId.getString() : null;
			
		if(trainingId==null) {
			System.err.println("Training ID is missing. Use the --training-id option to specify the training ID.");
			return;
		}
		
		/* -p/--path: Path containing the training ID (pKa) */
		CLQ.Parameter pTrainingPath = clq.lookup("-p", "--path","", 2, false, false);
		String trainingPath = pTrainingPath != null ? pTrainingPath.getString() : null;
		
		/* -V/--validation: file path of validation results */
		CLQ.Parameter pValidationFilePath = clq.lookup("-V", "--validation","", 2, false, false);
		String validationFilePath = pValidationFilePath != null ? pValidationFilePath.getString() : null;

		/* -t/--tag: identifier in the sdf file for the experimental logP and tag names */
		CLQ.Parameter pTag = clq.lookup("-t", "--tag", "", 2, false, false);
		String tag = pTag != null ? pTag.getString() : null;

		/* -a/--add-built-in-training-set: add built-in training set */
		boolean addBuiltInTrainingSet = clq.lookup("-a", "--add-built-in-training-set","",1, false, false)!= null;

		// The pH option is used only for logP and is not listed in the help text.
		CLQ.Parameter pHValue = clq.lookup("-H", "--pH","", 2, false, false);
		
		/* Input file */
		MolImporter importer = null;
		String input = null;
		// Any argument the parser reports as not used by the lookups above is opened as the input
		// file; with none, molecules come from standard input.
		if((input = clq.notUsed())!= null) {
			importer = new MolImporter(input);
		} 
		else {
			importer = new MolImporter(System.in);
		}
		
		// The logger is set up only once argument handling has finished and training is about to
		// start.
		initLogger(logger);
		
		// For pKa the importer, the optional training directory and the validation path go into
		// one call; -t, -a, -g and -H are not used on this branch.
		if(prediction.equalsIgnoreCase("pka")) {
			if(importer!=null) {
				PKaTraining.calculatepKaIncrements(importer, trainingPath, trainingId, validationFilePath);
			}
		}
		else if(prediction.equalsIgnoreCase("logp")) {
			
			if(importer!=null) {
					
			        // Without -t, the tag is guessed from the fields collected from the named
			        // input file, and LOGP wins over FIELD_0. If the importer reports no file
			        // name, nothing is collected and the run stops with an error.
			        if(tag==null) {
					String filename = importer.getFileName();
					Vector<String> fields = new Vector<String>();
					if(filename!=null)
						MolFileHandler.collectFileInfo(new FileInputStream(filename), 1, fields);
					if (fields.contains("LOGP")) {
						tag = "LOGP";
					} else if (fields.contains("FIELD_0")) {
						tag = "FIELD_0";
					}
					if(tag != null) {
						System.err.println("No SDFile tag specified, reading logP values from field: " + tag);
					} else {
						System.err.println("Error: no SDFile tag specified. Use the --tag option to specify the name of the field which contains the logP values.");
						return;
					}
				}

				// The pH, if given, is set and the built-in set is added before any input
				// molecule. A failed addition stops the run with a PluginException.
				LogPTrainer trainer = LogPTrainerFactory.createLogPTrainer();
			        if(pHValue!=null)
					trainer.setPH(pHValue.getDouble());
			        if(addBuiltInTrainingSet)
			        	if(!trainer.addPrimerData())
			        		throw new PluginException("Failed to add built-in logP training set.");
			        
				Molecule mol = null;
				int counter = 0;
				while((mol = importer.read())!=null) {
				    // The counter is 1-based, so the warnings name the molecule's position in the
				    // input.
				    counter++;
					try {
					    trainer.add(mol, tag);
					} catch (Exception e) {
					    // Without -g, the first bad molecule is logged with its tag value and the
					    // exception is rethrown, which ends the run before saveResults. With -g it
					    // is logged and skipped.
					    if(!ignoreError) {
						logger.log(Level.WARNING, "Invalid property at molecule " + counter +": \"" + MPropHandler.getPropertyString(mol, tag) + "\".");
						throw e;
					    } else {
						logger.log(Level.WARNING, "Ignored invalid property at molecule " + counter +": \"" + MPropHandler.getPropertyString(mol, tag) + "\".");
					    }
					}
				}
				// Results are saved under the training ID only after the whole input has been
				// read.
				trainer.saveResults(trainingId);
			}
			
		}
			
		
		
	}
}
