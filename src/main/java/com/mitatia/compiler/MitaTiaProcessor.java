/*
 * Gathers the elements marked with four annotations in each processing round, turns them into
 * configuration entries through AnnotationHelper, and stores them as children of a "configuration"
 * root in one XML file. init resolves that file's path into the static sAsmConfigPath from the
 * generated-source location, and deletes a file already at that path. Each writer either builds a
 * new document or reloads the file through XmlHelper, then appends the round's entries and
 * rewrites the whole file pretty-printed. The per-instance writtenKinds set decides whether the
 * reload drops a kind's earlier entries (its first write in this compilation) or keeps them (later
 * rounds).
 */
package com.mitatia.compiler;

import com.google.auto.service.AutoService;
import com.mitatia.annotation.ReplaceMethodCode;
import com.mitatia.annotation.ReplaceMethodInvoke;
import com.mitatia.annotation.SkipClass;
import com.mitatia.annotation.TryCatchMethod;
import com.mitatia.compiler.xml.bean.IElement;
import com.mitatia.compiler.xml.bean.ReplaceMethodCodeConfig;
import com.mitatia.compiler.xml.bean.ReplaceMethodInvokeConfig;
import com.mitatia.compiler.xml.bean.TryCatchMethodConfig;
import com.mitatia.compiler.xml.utils.AnnotationHelper;
import com.mitatia.compiler.xml.utils.XmlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;

@AutoService(Processor.class)
public class MitaTiaProcessor extends AbstractProcessor {
    private Messager messager;
    private Types typesUtil;
    private Elements elementsUtil;
    /**
     * Only getAsmConfigPath uses the filer, to find the generated-source location that the output
     * path is derived from.
     */
    private Filer filer;
    /**
     * Static, so it is shared by every instance of this class in the same class loader. An empty
     * value means the path is not resolved yet, and init resolves it, and deletes the old file,
     * only while it is still empty.
     */
    private static String sAsmConfigPath = "";
    private static final String OUTPUT_FILE_NAME="MitaTiaConfigGen.xml";
    /**
     * Kinds written by this instance, that is by this compilation. Only the first write of a kind
     * replaces its entries in the file; a later round adds to them.
     */
    private final Set<String> writtenKinds = new HashSet<>();
    /**
     * Drives getSupportedAnnotationTypes only. process handles each kind in its own branch, so a
     * type added here is claimed but nothing is written for it until process gets a matching
     * branch.
     */
    private static final List<Class<? extends Annotation>> SUPPORTED_ANNOTATIONS = Arrays.asList(
            SkipClass.class,
            ReplaceMethodInvoke.class,
            ReplaceMethodCode.class,
            TryCatchMethod.class
    );
    @Override
    public synchronized void init(ProcessingEnvironment processingEnvironment) {
        super.init(processingEnvironment);
        System.out.println("MitaTiaProcessor process");
        messager = processingEnv.getMessager();
        typesUtil = processingEnv.getTypeUtils();
        elementsUtil = processingEnv.getElementUtils();
        filer = processingEnv.getFiler();
        // Guarded by the static path, so the delete runs once per class loader. The first write of
        // the build then creates the file with only this compilation's entries.
        if(sAsmConfigPath.isEmpty()){
            sAsmConfigPath = getAsmConfigPath();
            File mitaTiaConfigGenFile = new File(sAsmConfigPath);
            if(mitaTiaConfigGenFile.exists()){
                mitaTiaConfigGenFile.delete();
            }
        }
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares Java 8. javac warns when it compiles sources at a newer level than the one a
        // processor declares.
        return SourceVersion.RELEASE_8;
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // LinkedHashSet keeps the declaration order of SUPPORTED_ANNOTATIONS.
        Set<String> annotations = new LinkedHashSet<>();
        for (Class<? extends Annotation> annotation : SUPPORTED_ANNOTATIONS) {
            annotations.add(annotation.getCanonicalName());
        }
        return annotations;
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        try {
            Set<? extends Element> skipClassElements = roundEnvironment.getElementsAnnotatedWith(SkipClass.class);
            // A round with none of these elements, such as the final round, leaves the file
            // untouched.
            if (skipClassElements != null && !skipClassElements.isEmpty()) {
                List<String> skipClassList = AnnotationHelper.processSkipClass(skipClassElements);
                // The element name is both the XML tag written and the name passed to
                // deleteXmlAllElement on this compilation's first write when the file already exists.
                writerAsmConfigSimple(skipClassList,"SkipClass");
            }

            Set<? extends Element> replaceMethodInvokeElements = roundEnvironment.getElementsAnnotatedWith(ReplaceMethodInvoke.class);
            if (replaceMethodInvokeElements != null && !replaceMethodInvokeElements.isEmpty()) {
                List<ReplaceMethodInvokeConfig> replaceMethodInvokeList = AnnotationHelper.processReplaceMethodInvoke(replaceMethodInvokeElements);
                // For writerAsmConfig this name is used only as the writtenKinds key and for the
                // first-write removal. The XML tag comes from getElement, so both must be the same
                // string.
                writerAsmConfig(replaceMethodInvokeList,"ReplaceMethodInvoke");
            }
            Set<? extends Element> replaceMethodCodeElements = roundEnvironment.getElementsAnnotatedWith(ReplaceMethodCode.class);
            if (replaceMethodCodeElements != null && !replaceMethodCodeElements.isEmpty()) {
                List<ReplaceMethodCodeConfig> replaceMethodCodeList = AnnotationHelper.processReplaceMethodCode(replaceMethodCodeElements);
                writerAsmConfig(replaceMethodCodeList,"ReplaceMethodCode");
            }

            Set<? extends Element> tryCatchMethodElements = roundEnvironment.getElementsAnnotatedWith(TryCatchMethod.class);
            if (tryCatchMethodElements != null && !tryCatchMethodElements.isEmpty()) {
                List<TryCatchMethodConfig> tryCatchMethodCodeList = AnnotationHelper.processTryCatchMethod(tryCatchMethodElements);
                writerAsmConfig(tryCatchMethodCodeList,"TryCatchMethod");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Each string becomes one text element named elementName. For example, ["a","b"] with
     * "SkipClass" appends <SkipClass>a</SkipClass><SkipClass>b</SkipClass> to the root.
     */
    private void writerAsmConfigSimple(List<String> list,String elementName) throws Exception{
        File asmConfigFile = new File(sAsmConfigPath);
        // add returns true only the first time a kind is seen by this instance. It runs before the
        // existence check, so a kind written into a newly created file still counts as written,
        // and its later rounds append.
        boolean firstWrite = writtenKinds.add(elementName);
        if(!asmConfigFile.exists()){
            // createNewFile throws IOException if the parent directory is missing.
            asmConfigFile.createNewFile();

            Document document = DocumentHelper.createDocument();
            org.dom4j.Element root = document.addElement("configuration");

            for(String r:list){
                org.dom4j.Element defaultElement = new DefaultElement(elementName);
                defaultElement.setText(r);
                // In dom4j, elements() is backed by the element, so adding to the list attaches
                // the child to root.
                root.elements().add(defaultElement);
            }

            // FileOutputStream truncates the file, so the whole document, old entries included, is
            // written again each time.
            XMLWriter xw = new XMLWriter(new FileOutputStream(asmConfigFile), OutputFormat.createPrettyPrint());
            xw.write(document);
            xw.flush();
            xw.close();
        }else{
            // No element is named "", so a later round removes nothing.
            Document document = XmlHelper.deleteXmlAllElement(asmConfigFile,firstWrite ? elementName : "");

            // New entries go after whatever the reload kept, so entries appear in the order of the
            // rounds and kinds that wrote them.
            org.dom4j.Element root = document.getRootElement();
            for(String r:list){
                org.dom4j.Element defaultElement = new DefaultElement(elementName);
                defaultElement.setText(r);
                root.elements().add(defaultElement);
            }
            XMLWriter xw = new XMLWriter(new FileOutputStream(asmConfigFile), OutputFormat.createPrettyPrint());
            xw.write(document);
            xw.flush();
            xw.close();
        }
    }

    /**
     * Same flow as writerAsmConfigSimple, but each entry builds its own element through
     * IElement.getElement.
     */
    private void writerAsmConfig(List<? extends IElement> list,String elementName) throws Exception{
        File asmConfigFile = new File(sAsmConfigPath);
        boolean firstWrite = writtenKinds.add(elementName);
        if(!asmConfigFile.exists()){
            System.out.println("####### File does not exist, create and write");
            asmConfigFile.createNewFile();

            Document document = DocumentHelper.createDocument();
            org.dom4j.Element root = document.addElement("configuration");
            for(IElement r:list){
                org.dom4j.Element rElement = r.getElement();
                root.elements().add(rElement);
            }

            XMLWriter xw = new XMLWriter(new FileOutputStream(asmConfigFile), OutputFormat.createPrettyPrint());
            xw.write(document);
            xw.flush();
            xw.close();
        }else{
            // No element is named "", so a later round removes nothing.
            Document document = XmlHelper.deleteXmlAllElement(asmConfigFile,firstWrite ? elementName : "");
            org.dom4j.Element root = document.getRootElement();
            for(IElement r:list){
                org.dom4j.Element rElement = r.getElement();
                root.elements().add(rElement);
            }
            XMLWriter xw = new XMLWriter(new FileOutputStream(asmConfigFile), OutputFormat.createPrettyPrint());
            xw.write(document);
            xw.flush();
            xw.close();
        }
    }

    // Places the config file in the "app" directory next to the module that owns the build output
    private String getAsmConfigPath(){
        String asmConfigFilePath = "";
        try {
            // Only the URI path of this resource is used; nothing is read from or written to it.
            FileObject resource = filer.getResource(StandardLocation.SOURCE_OUTPUT, "", OUTPUT_FILE_NAME);
            String resourcePath = resource.toUri().getPath();
            // Example: "/p/lib/build/generated/source/apt/debug/MitaTiaConfigGen.xml" gives sub
            // "/p/lib", appPath "/p/app/", and the result "/p/app/MitaTiaConfigGen.xml". Without
            // "/build/generated" in the path, indexOf is -1 and substring throws
            // StringIndexOutOfBoundsException.
            String sub = resourcePath.substring(0, resourcePath.indexOf("/build/generated"));
            // The + 1 keeps the slash that ends the parent directory. If sub contains no "/",
            // lastIndexOf gives -1 and appPath is just "app/".
            String appPath = sub.substring(0, sub.lastIndexOf("/") + 1) + "app/";
            asmConfigFilePath = appPath+ OUTPUT_FILE_NAME;
            System.out.println("generate "+OUTPUT_FILE_NAME+"="+asmConfigFilePath);
        } catch (IOException | StringIndexOutOfBoundsException e) {
            // Either way the method returns "", which leaves sAsmConfigPath unresolved.
            e.printStackTrace();
        }
        return asmConfigFilePath;
    }
}
