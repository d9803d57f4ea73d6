/*
 * Extracts zip archives into a folder, and builds zip archives either from a list of files or from
 * the top-level entries of a folder. Each public operation returns true or false. On failure it
 * records the exception message and stack trace in the error fields instead of throwing. Each
 * operation first resets those fields and the list of extracted paths, so they reflect only the
 * latest call on the instance. The folder variant of compactar gathers paths and hands them to the
 * list variant.
 */
package vcom.lib.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {

	private String erro;
	private String erroDetalhe;
	private List<String> arquivosDescompactados;

	public Zip() {
		super();
		// The list is created once and then cleared, never replaced, by inicializa. A reference
		// taken from getArquivosDescompactados therefore shows the contents of later calls.
		arquivosDescompactados = new ArrayList<String>();
		inicializa();
	}

	public String getErro() {
		return erro;
	}

	private void setErro(String erro) {
		this.erro = erro;
	}

	public String getErroDetalhe() {
		return erroDetalhe;
	}

	private void setErroDetalhe(String erroDetalhe) {
		this.erroDetalhe = erroDetalhe;
	}

	public List<String> getArquivosDescompactados() {
		return arquivosDescompactados;
	}

	private void inicializa() {
		setErro("");
		setErroDetalhe("");
		getArquivosDescompactados().clear();
	}

	public boolean descompactar(String arquivoZip, String diretorio) {

		inicializa();

		File arquivoZipFile = new File(arquivoZip);

		// A missing archive returns false without setting erro, unlike the other failures, which
		// leave erro holding the exception message.
		if (!arquivoZipFile.exists()) {
			return false;
		}

		FileOutputStream fos;
		ZipEntry ze;
		ZipInputStream zipIn;

		try {
			zipIn = new ZipInputStream(new FileInputStream(arquivoZipFile));
		} catch (Exception e) {
			setErro(e.getMessage());
			setErroDetalhe(Arrays.toString(e.getStackTrace()));
			return false;
		}

		try {

			while ((ze = zipIn.getNextEntry()) != null) {

				// Entry names are joined with a forward slash: entry dir/a.txt extracted into
				// /data/out becomes /data/out/dir/a.txt.
				String fileName = diretorio + "/" + ze.getName();

				if (fileName.compareTo("") == 0) {
					continue;
				}

				if (!dentroDoDiretorio(new File(diretorio + "/"), new File(fileName))) {
					throw new IOException("Entrada invalida no zip: " + ze.getName());
				}

				// A folder entry only makes the folder; a file gets its folders made first.
				if (ze.isDirectory()) {
					new File(fileName).mkdirs();
					continue;
				}
				new File(fileName).getParentFile().mkdirs();
				fos = new FileOutputStream(fileName);

				try {

					byte[] buffer = new byte[2048];
					int count;

					// read returns -1 at the end of the current entry, which ends this loop
					// without reading into the next entry.
					while ((count = zipIn.read(buffer, 0, buffer.length)) > 0) {
						fos.write(buffer, 0, count);
					}
					// Only regular files are recorded, and only after all their bytes are copied.
					getArquivosDescompactados().add(fileName);

				} finally {
					fos.close();
				}

			}
			zipIn.close();
		} catch (Exception e) {
			setErro(e.getMessage());
			setErroDetalhe(Arrays.toString(e.getStackTrace()));
			return false;
		} finally {
			// Runs after success and after the catch, so on success the stream is closed a second
			// time. A failure here overrides the result with false.
			try {
				zipIn.close();
			} catch (Exception e) {
				setErro(e.getMessage());
				setErroDetalhe(Arrays.toString(e.getStackTrace()));
				return false;
			}
		}
		return true;
	}

	private static boolean dentroDoDiretorio(File base, File arquivo) throws IOException {
		String basePath = base.getCanonicalPath();
		// Adding the separator stops a sibling such as /data/out2 from matching the base /data/out
		// by prefix alone. A base that already ends with the separator is used as is.
		String prefixo = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return arquivo.getCanonicalPath().startsWith(prefixo);
	}

	public boolean compactar(List<String> arquivos, String zipArchive) {

		inicializa();

		File zf = new File(zipArchive);
		if (zf.exists()) {
			zf.delete();
		}

		FileInputStream fis;
		byte buffer[];
		ZipOutputStream out;

		try {

			out = new ZipOutputStream(new FileOutputStream(zipArchive));
			out.setMethod(ZipOutputStream.DEFLATED);
			out.setLevel(Deflater.BEST_COMPRESSION);
			buffer = new byte[4096];

			try {

				for (String arquivo : arquivos) {

					File f = new File(arquivo);

					// Entries take only the file's base name, so folder paths are flattened. Two
					// inputs with the same name make putNextEntry throw, and the call returns
					// false.
					out.putNextEntry(new ZipEntry(f.getName()));

					fis = new FileInputStream(arquivo);

					int len;

					try {
						// Copies in 4096-byte chunks until read returns no bytes, so an empty file
						// yields an empty entry.
						do {
							len = fis.read(buffer, 0, buffer.length);

							if (len > 0) {
								out.write(buffer, 0, len);
							}

						} while (len > 0);
					} finally {
						fis.close();
					}

				}

			} finally {

				// Finaliza e fecha o zip tanto no sucesso quanto no erro
				try {
					// finish writes the archive's central directory, without which the output is
					// not a readable zip.
					out.finish();
					out.close();
				} catch (Exception e) {
					setErro(e.getMessage());
					setErroDetalhe(Arrays.toString(e.getStackTrace()));
					return false;
				}
			}
		} catch (Exception e) {
			setErro(e.getMessage());
			setErroDetalhe(Arrays.toString(e.getStackTrace()));
			return false;
		}

		return true;
	}

	public boolean compactar(String diretorio, String zipArchive) {

		File dir = new File(diretorio);
		List<String> arquivos = new ArrayList<String>();

		// listFiles returns null when the path is missing or is not a directory, and the call then
		// fails with a message. Subdirectories are passed in as if they were files.
		File[] lista = dir.listFiles();
		if (lista == null) {
			// Reset here because this path returns before the list overload, which would otherwise
			// do the reset.
			inicializa();
			setErro("Diretorio nao encontrado: " + diretorio);
			return false;
		}
		for (File arquivo : lista) {
			arquivos.add(arquivo.getAbsolutePath());
		}

		return compactar(arquivos, zipArchive);
	}

}
